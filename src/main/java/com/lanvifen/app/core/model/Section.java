package com.lanvifen.app.core.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Base {@link Section} class
 *
 */
public class Section {

    /**
     * Section identificator
     */
    @JsonProperty("id")
    protected Long id;
    /**
     * Section title
     */
    @JsonProperty("title")
    protected String title;

    @JsonIgnore
    public Section() {
    }


    /**
     * Constructor to create section
     *
     * @param id    Section id
     * @param title section title
     */
    @JsonIgnore
    public Section(Long id, String title) {
        this.id = id;
        this.title = title;
    }

    /**
     * Getter of id
     *
     * @return id
     */
    public Long getId() {
        return id;
    }

    /**
     * Getter of title
     *
     * @return title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Returns number of section child elements of section
     *
     * @return child count
     */
    public int getChildCount() {
        // A base section has no children. Subclasses override getChildCount and getChild together
        // so the two stay consistent.
        return 0;
    }

    /**
     * Getter of child element of section at the given position.
     * Sections can contain only two types of object
     * Spanned -> {@link SectionInfo}
     * TariffDetailsList -> {@link SectionPrice}
     *
     * @param position
     * @return child element or null
     */
    public Object getChild(int position) {
        return null;
    }

    /**
     * Equality and hashCode both depend on id alone, so sections with the same id are equal
     * whatever their titles.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Section)) {
            return false;
        }
        Section section = (Section) obj;
        return id.equals(section.id);
    }

    @Override
    public int hashCode() {
        // intValue keeps the low 32 bits, so ids that differ only above them share a hash; equals
        // still tells them apart.
        return id.intValue();
    }
}
