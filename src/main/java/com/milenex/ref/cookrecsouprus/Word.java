/*
 * Holds one found article as five values set in the constructor and read through getters; the
 * fields are package-visible, so same-package code may change them directly.
 */
package com.milenex.ref.cookrecsouprus;

// an article found by its word: what the locate buttons show
public class Word {
	String word;
	String caseword;
	String descr;
	Integer dir;
	Integer id;

	/**
	 * Stores each argument as given, nulls included, without checks.
	 */
	public Word(String word, String caseword, String descr, Integer dir, Integer id) {
		this.word = word;
		this.caseword = caseword;
		this.descr = descr;
		this.dir = dir;
		this.id = id;
	}

	public String getWord() {
		return word;
	}

	public String getCaseWord() {
		return caseword;
	}

	public String getDescr() {
		return descr;
	}

	public Integer getDir() {
		return dir;
	}

	public Integer getID() {
		return id;
	}
}
