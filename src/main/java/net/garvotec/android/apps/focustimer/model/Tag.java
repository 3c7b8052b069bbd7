/*
 * Holds a tag with a UUID, label, color and type, and passes between components as a Parcelable.
 * Equality and hash code use only mUuid. Two tags with the same UUID but a different label, color
 * or type are therefore equal and collapse into one entry in a set, and two tags without a UUID
 * are equal too. extractUuids turns a collection of tags into an array of their ids.
 */
package net.garvotec.android.apps.focustimer.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@Keep
public class Tag implements Parcelable {

    /**
     * A creator instance for Parcelable
     */
    @SuppressWarnings("unused")
    public static final Creator<Tag> CREATOR = new Creator<Tag>() {
        @Override
        public Tag createFromParcel(Parcel in) {
            return new Tag(in);
        }

        @Override
        public Tag[] newArray(int size) {
            return new Tag[size];
        }
    };

    private String mUuid;
    private String mLabel;
    private int mColor;
    private String mType;

    /**
     * D.T.O for Tag entity.
     */
    public Tag() {
    }

    /**
     * D.T.O for Tag entity.
     */
    public Tag(Parcel source) {
        // Fields are read in the same order writeToParcel writes them; changing one side alone
        // scrambles the values.
        mUuid = source.readString();
        mLabel = source.readString();
        mColor = source.readInt();
        mType = source.readString();
    }

    /**
     * Keeps the collection's iteration order and any duplicates. Tags without a UUID add a null
     * entry, and an empty collection gives an empty array.
     */
    public static String[] extractUuids(Collection<Tag> tags) {
        List<String> uuids = new ArrayList<>();
        for (Tag tag : tags) {
            uuids.add(tag.getUuid());
        }

        return uuids.toArray(new String[uuids.size()]);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUuid);
        dest.writeString(mLabel);
        dest.writeInt(mColor);
        dest.writeString(mType);
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing the runtime class means an instance of a subclass is never equal to a plain
        // Tag.
        if (o == null || getClass() != o.getClass()) return false;

        Tag tag = (Tag) o;

        // Two null UUIDs count as equal.
        return mUuid != null ? mUuid.equals(tag.mUuid) : tag.mUuid == null;
    }

    public int getColor() {
        return mColor;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getType() {
        return mType;
    }

    public String getUuid() {
        return mUuid;
    }

    @Override
    public int hashCode() {
        // Matches equals: tags with equal UUIDs hash alike, and every tag without a UUID hashes to
        // 0.
        return mUuid != null ? mUuid.hashCode() : 0;
    }

    public void setColor(int color) {
        this.mColor = color;
    }

    public void setLabel(String label) {
        this.mLabel = label;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public void setUuid(String uuid) {
        this.mUuid = uuid;
    }

    @Override
    public String toString() {
        return "Tag{" +
                "mUuid='" + mUuid + '\'' +
                ", mLabel='" + mLabel + '\'' +
                ", mColor=" + mColor +
                ", mType='" + mType + '\'' +
                '}';
    }
}
