package com.solrifen.njau.activity.entity;

import java.io.Serializable;

/**
 * One picture of a post detail, in two sizes.
 */
public class PosterEntity implements Serializable {
	private String posterMaxURI = "";
	private String posterMidURI = "";

	public void setPosterMaxURI(String posterMaxURI) {
		this.posterMaxURI = posterMaxURI;
	}

	public String getPosterMidURI() {
		return posterMidURI;
	}

	public void setPosterMidURI(String posterMidURI) {
		this.posterMidURI = posterMidURI;
	}
}
