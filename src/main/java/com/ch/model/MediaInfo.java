/*
 * Wraps an image as Base64 text and rejects text that does not decode.
 */
package com.ch.model;

import com.ch.exception.ValidationException;

import java.io.Serializable;
import java.util.Base64;

/**
 * An image, such as a screenshot, held as Base64 text.
 */
public class MediaInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String base64;

	public MediaInfo(String base64) throws ValidationException {
		try {
			// Decodes only to validate; the decoded bytes are dropped and the text is kept
			// unchanged.
			Base64.getDecoder().decode(base64);
		} catch (IllegalArgumentException e) {
			throw new ValidationException("Media is not Base64 encoded");
		}
		this.base64 = base64;
	}

	public String getBase64() {
		return base64;
	}
}
