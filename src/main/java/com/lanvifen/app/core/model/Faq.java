package com.lanvifen.app.core.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A question with its answer (HTML). JSON fields: question, answer.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Faq implements Parcelable {

    private String question;
    private String answer;

    public Faq() {
    }

    public Faq(Parcel in) {
        question = in.readString();
        answer = in.readString();
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }

    /**
     * The answer as lower-case plain text, without its HTML markup, for the search; null when
     * there is no answer.
     */
    @JsonIgnore
    public String getNormalizedAnswer() {
        return answer != null ? Html.fromHtml(answer).toString().toLowerCase() : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(question);
        dest.writeString(answer);
    }

    public static final Creator<Faq> CREATOR = new Creator<Faq>() {
        @Override
        public Faq createFromParcel(Parcel in) {
            return new Faq(in);
        }

        @Override
        public Faq[] newArray(int size) {
            return new Faq[size];
        }
    };
}
