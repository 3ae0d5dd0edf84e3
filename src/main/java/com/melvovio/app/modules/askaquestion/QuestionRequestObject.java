package com.melvovio.app.modules.askaquestion;

import android.os.Parcel;
import android.os.Parcelable;

import com.melvovio.app.utils.network.ParcelableNameValuePair;

import java.util.List;

/**
 * Carries either a list of name and value pairs with an enabled flag, or a single text, plus an
 * optional extra. Each public constructor fills only its own fields and leaves the others null or
 * false. Both shapes go through the same Parcel layout: list, flag, text, then extra.
 */
public class QuestionRequestObject implements Parcelable {

    private List<ParcelableNameValuePair> questions;
    private boolean enabled;
    private String text;
    private Object extra;

    /**
     * text stays null with this constructor.
     */
    public QuestionRequestObject(List<ParcelableNameValuePair> questions,boolean enabled){
        this.questions = questions;
        this.enabled = enabled;
    }

    public void setExtra(Object extra){
        this.extra = extra;
    }

    public String getText() {
        return text;
    }

    public Object getExtra() {
        return extra;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is written as such, and createTypedArrayList reads it back as null.
        dest.writeTypedList(questions);
        // Stored as one byte. Reading treats any nonzero byte as true.
        dest.writeByte(enabled?(byte)0x01 : (byte)0x00);
        dest.writeString(text);
        // extra must be null or Parcelable, or the cast throws when writing.
        dest.writeParcelable((Parcelable) extra,flags);
    }


    public List<ParcelableNameValuePair> getQuestions(){
        return this.questions;
    }

    /**
     * questions stays null and enabled stays false with this constructor.
     */
    public QuestionRequestObject(String text){
        this.text = text;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<QuestionRequestObject> CREATOR = new QuestionRequestCreator();

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Reordering either method
     * breaks the round trip.
     */
    protected QuestionRequestObject(Parcel in){
        this.questions = in.createTypedArrayList(ParcelableNameValuePair.CREATOR);
        this.enabled = in.readByte() != 0x00;
        this.text = in.readString();
        this.extra = in.readParcelable(QuestionRequestObject.class.getClassLoader());
    }
}
