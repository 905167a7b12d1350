package me.quanerex.goddess.javatojs;

/**
 * Request from the page to pick a local photo (HELP_UP_IMG) or record a voice (HELP_UP_VOICE);
 * fn is the JS function that gets the uploaded result.
 */
public class LocalPhotoBean {
	/**
	 * Kept as the string the page sent; nothing here checks or converts it.
	 */
	private String type;
	private String fn;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFn() {
		return fn;
	}

	public void setFn(String fn) {
		this.fn = fn;
	}
}
