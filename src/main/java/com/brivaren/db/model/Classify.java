/*
 * Plain holder of a first letter and a spelled name, kept protected so subclasses and same-package
 * classes can access the fields directly.
 */
package com.brivaren.db.model;

public class Classify {

    protected String firstLetter;

    protected String spellName;

    public String getFirstLetter() {
        return firstLetter;
    }

    public void setFirstLetter(String value) {
        this.firstLetter = value;
    }

    public String getSpellName() {
        return spellName;
    }

    public void setSpellName(String value) {
        this.spellName = value;
    }

}
