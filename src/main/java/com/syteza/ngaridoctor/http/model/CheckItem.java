/*
 * Serializable bean describing one check item: an int id and chooseBody value plus name, class and
 * body strings, each with a plain accessor pair and no logic between them.
 */
package com.syteza.ngaridoctor.http.model;

import java.io.Serializable;

public class CheckItem implements Serializable {

	private int checkItemId;
	private String checkItemName;
	/**
	 * checkClass and checkBody each have a separate Text companion field below; setting one never
	 * updates its companion, so callers must fill both.
	 */
	private String checkClass;
	private String checkBody;
	private int chooseBody;
	private String checkClassText;
	private String checkBodyText;

	/**
	 * No-argument constructor leaves checkItemId and chooseBody at 0 and every string at null.
	 */
	public CheckItem() {
	}


	public void setCheckItemId(int checkItemId) {
		this.checkItemId = checkItemId;
	}

	public void setCheckItemName(String checkItemName) {
		this.checkItemName = checkItemName;
	}

	public void setCheckClass(String checkClass) {
		this.checkClass = checkClass;
	}

	public void setCheckBody(String checkBody) {
		this.checkBody = checkBody;
	}

	public void setChooseBody(int chooseBody) {
		this.chooseBody = chooseBody;
	}

	public void setCheckClassText(String checkClassText) {
		this.checkClassText = checkClassText;
	}

	public void setCheckBodyText(String checkBodyText) {
		this.checkBodyText = checkBodyText;
	}

	public int getCheckItemId() {
		return this.checkItemId;
	}

	public String getCheckItemName() {
		return this.checkItemName;
	}

	public String getCheckClass() {
		return this.checkClass;
	}

	public String getCheckBody() {
		return this.checkBody;
	}

	public int getChooseBody() {
		return this.chooseBody;
	}

	public String getCheckClassText() {
		return this.checkClassText;
	}

	public String getCheckBodyText() {
		return this.checkBodyText;
	}
}
