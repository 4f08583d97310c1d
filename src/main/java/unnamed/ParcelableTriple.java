/*
 * Holds an immutable int and two shorts with value-based equality and hashing, and writes them to
 * a Parcel as three numbered fields, each in a 4-byte int slot.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class ParcelableTriple extends ParcelableBase {
    /**
     * TypedCreator with code 10 rebuilds instances from parcels.
     */
    public static final Parcelable.Creator<ParcelableTriple> CREATOR = new TypedCreator((byte) 10);
    public final int intValue;
    public final short firstShort;
    public final short secondShort;

    public ParcelableTriple(int intVal, short shortVal1, short shortVal2) {
        this.intValue = intVal;
        this.firstShort = shortVal1;
        this.secondShort = shortVal2;
    }

    @Override
    public final boolean equals(Object obj) {
        boolean isEqual = true;
        if (!(obj instanceof ParcelableTriple)) {
            isEqual = false;
        } else {
            ParcelableTriple other = (ParcelableTriple) obj;
            isEqual = this.intValue == other.intValue && this.firstShort == other.firstShort && this.secondShort == other.secondShort;
        }
        return isEqual;
    }

    @Override
    public final int hashCode() {
        // Hashes exactly the fields that equals compares, so equal triples always produce equal
        // hashes.
        Object[] hashData = new Object[]{Integer.valueOf(this.intValue), Short.valueOf(this.firstShort), Short.valueOf(this.secondShort)};
        return Arrays.hashCode(hashData);
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // The returned position must be passed to finishObject after the last field is written.
        int position = ParcelHeaders.beginObject(out, 20293);
        
        // Write first integer value
        int dataSize = 4;
        ParcelHeaders.writeHeader(out, 1, dataSize);
        int intData = this.intValue;
        out.writeInt(intData);
        
        // Write first short value
        dataSize = 4;
        ParcelHeaders.writeHeader(out, 2, dataSize);
        // The short is widened to int with its sign kept, so -2 is written as the int -2.
        int shortData1 = this.firstShort;
        out.writeInt(shortData1);
        
        // Write second short value
        dataSize = 4;
        ParcelHeaders.writeHeader(out, 3, dataSize);
        int shortData2 = this.secondShort;
        out.writeInt(shortData2);
        
        ParcelHeaders.finishObject(out, position);
    }
}
