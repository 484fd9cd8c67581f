/*
 * Holds push connection settings (domain, host, port), the product code and secret, notification
 * sound and vibrate flags and a receiver action, and lets them cross component or process
 * boundaries through Parcelable or Java serialization. A Builder starts from built-in host
 * defaults and takes overrides through its setters. build() then reads the product key and secret
 * from the application's manifest meta-data and copies every builder field into a new instance.
 * The parcel constructor reads fields in exactly the order writeToParcel writes them, so the two
 * must change together.
 */
package org.elderen.push.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.elderen.push.notice.BaseMessageProcessor;
import org.elderen.push.notice.MessageProcessor;

public final class Configurations implements Parcelable, Serializable {

	// HOST config
	public String mXmppDomain;// eg: @push.example
	public String mXmppHost;// eg: 172.18.33.54
	public int mXmppPort;// eg: 5222

	// app config
	public String mProductCode;
	public String mProductSecret;

	// 通知
	public boolean mNoticeSound;
	public boolean mNoticeVibrate;

	// push-receiver config
	public String actionForReceiver;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mXmppDomain);
		dest.writeString(mXmppHost);
		dest.writeInt(mXmppPort);
		dest.writeString(mProductCode);
		dest.writeString(mProductSecret);
		// Both flags travel as one two-element array; the reading constructor allocates length 2
		// and unpacks index 0 as sound and index 1 as vibrate, so adding a flag means changing
		// both sides.
		dest.writeBooleanArray(new boolean[] { mNoticeSound, mNoticeVibrate });
		dest.writeString(actionForReceiver);
	}

	/**
	 * Android finds this static field by name to rebuild instances from a parcel; newArray only
	 * allocates, leaving every slot null.
	 */
	public static final Creator<Configurations> CREATOR = new Creator<Configurations>() {

		@Override
		public Configurations createFromParcel(Parcel source) {
			return new Configurations(source);
		}

		@Override
		public Configurations[] newArray(int size) {
			return new Configurations[size];
		}
	};

	/**
	 * Reads in the same order writeToParcel writes: three host values, two product strings, the
	 * flag array, then the action; any mismatch shifts every later field.
	 */
	private Configurations(Parcel in) {
		mXmppDomain = in.readString();
		mXmppHost = in.readString();
		mXmppPort = in.readInt();
		mProductCode = in.readString();
		mProductSecret = in.readString();
		boolean[] booleanArray = new boolean[2];
		in.readBooleanArray(booleanArray);
		mNoticeSound = booleanArray[0];
		mNoticeVibrate = booleanArray[1];
		actionForReceiver = in.readString();
	}

	/**
	 * Copies builder state as it stands at build time, including the manifest values loaded just
	 * before.
	 */
	private Configurations(Builder builder) {
		this.mXmppDomain = builder.XMPP_DOMAIN;
		this.mXmppHost = builder.XMPP_HOST;
		this.mXmppPort = builder.XMPP_PORT;

		this.mProductCode = builder.productCode;
		this.mProductSecret = builder.productSecret;

		this.mNoticeSound = builder.noticeSounce;
		this.mNoticeVibrate = builder.noticeVibrate;

		this.actionForReceiver = builder.actionForReceiver;
	}

	@Override
	public String toString() {
		return "Configuration mProductCode = " + mProductCode + " mProductSecret = " + mProductSecret;
	}

	/**
	 * 类说明   <p/> Built class used to modify default configuration<br/>
	 */
	public static class Builder {

		/**
		 * Defaults used when no setter is called; the setters overwrite them without checks, so a
		 * null host or zero port passes straight through.
		 */
		private String XMPP_DOMAIN = "@push.example";
		private String XMPP_HOST = "172.18.33.54";
		private int XMPP_PORT = 5222;
		/**
		 * Manifest meta-data keys looked up for the product code and secret.
		 */
		private final String ELDEREN_API_KEY = "ELDEREN_API_KEY";
		private final String ELDEREN_API_SECRET = "ELDEREN_API_SECRET";

		private Context context;
		private String productCode = null;
		private String productSecret = null;

		private boolean noticeSounce = true;
		private boolean noticeVibrate = false;

		private MessageProcessor noticeProcessor = null;

		private String actionForReceiver = null;

		public Builder(Context context) {
			// Keeps the application context instead of the caller's, so a builder held for long
			// does not pin an Activity.
			this.context = context.getApplicationContext();
		}

		public Builder enableLogging() {
			L.enableLogging();
			return this;
		}

		public Builder setPushDomain(String domain) {
			XMPP_DOMAIN = domain;
			return this;
		}

		public Builder setPushHost(String host) {
			XMPP_HOST = host;
			return this;
		}

		public Builder setPushPort(int port) {
			XMPP_PORT = port;
			return this;
		}

		public Builder setActionForReceiver(String actionForReceiver) {
			this.actionForReceiver = actionForReceiver;
			return this;
		}

		/**
		 * Call after the setters; because manifest values load here, build() throws a
		 * RuntimeException when either key is absent, and every call reloads them.
		 */
		public Configurations build() {
			initEmptyFiledsWithDefaultValues();
			return new Configurations(this);
		}

		/**
		 * Reloads both product values from the manifest on every call, then supplies a
		 * BaseMessageProcessor only when no processor was set.
		 */
		private void initEmptyFiledsWithDefaultValues() {
			// 获取product相关配置
			this.productCode = getMetaDataValue(ELDEREN_API_KEY);
			this.productSecret = getMetaDataValue(ELDEREN_API_SECRET);

			if (noticeProcessor == null) {
				noticeProcessor = new BaseMessageProcessor();
			}

		}

		/**
		 * Looks the name up in this package's manifest meta-data and returns its toString(), so a
		 * numeric entry such as 12345 comes back as "12345"; an unknown package, a missing bundle
		 * or a missing key all end in a RuntimeException, so it never returns null.
		 */
		private String getMetaDataValue(String name) {
			Object value = null;
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = null;
			try {
				applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

				L.d("applicationInfo = " + applicationInfo.packageName);

				if (null != applicationInfo) {
					if (applicationInfo.metaData != null) {
						value = applicationInfo.metaData.get(name);
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				throw new RuntimeException("Could not read the name in the manifest file.", e);
			}
			if (value == null) {
				throw new RuntimeException("The name '" + name + "' is not defined in the manifest file's meta data.");
			}

			L.d("getMetaDataValue name = " + name);

			return value.toString();
		}
	}

}
