/*
 * Holds three String values, ebook, ebookGirl and soundEbook, behind getters and setters; unlike
 * the other model classes its fields are private, so access goes through these methods.
 */
package com.cyvolio.reader.model;

public class BookStore {
	private String ebook;
	private String ebookGirl;
	private String soundEbook;
	
	
	public String getEbookGirl() {
		return ebookGirl;
	}
	public void setEbookGirl(String ebookGirl) {
		this.ebookGirl = ebookGirl;
	}
	public String getSoundEbook() {
		return soundEbook;
	}
	public void setSoundEbook(String soundEbook) {
		this.soundEbook = soundEbook;
	}
	public String getEbook() {
		return ebook;
	}
	public void setEbook(String ebook) {
		this.ebook = ebook;
	}
	
}
