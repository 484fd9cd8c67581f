// Stand-in for the Renren sign-in SDK's authorization error. The stand-in's sign-in never fails,
// so none is ever made.
package com.renren.api.connect.android.exception;

public class RenrenAuthError extends RuntimeException {
}
