/*
 * Parcelable value holding an ErrorCode, an extra int code and an optional message. The
 * constructor converts a raw int into an ErrorCode, equals and hashCode both cover the same three
 * fields, and writeToParcel writes them as numbered fields inside one object block.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class ErrorCodeStatus extends ParcelableBase {
    public static final Parcelable.Creator<ErrorCodeStatus> CREATOR = new ParcelCreator((byte) 23);
    public final ErrorCode errorCode;
    public final int extraCode;
    public final String message;

    public ErrorCodeStatus(String message, int code, int extraCode) {
        try {
            // An int that toErrorCode rejects with ErrorCodeException reaches the caller as an
            // IllegalArgumentException wrapping it, so callers need not handle the checked
            // exception.
            this.errorCode = ErrorCode.toErrorCode(code);
            this.message = message;
            this.extraCode = extraCode;
        } catch (ErrorCodeException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof ErrorCodeStatus)) {
            return false;
        }
        ErrorCodeStatus other = (ErrorCodeStatus) obj;
        // extraCode is boxed so that all three fields go through the same null-tolerant
        // ObjectUtils.equal check; the fields match those hashed in hashCode, so equal objects get
        // equal hashes.
        return ObjectUtils.equal(this.errorCode, other.errorCode) && ObjectUtils.equal(this.message, other.message) && ObjectUtils.equal(Integer.valueOf(this.extraCode), Integer.valueOf(other.extraCode));
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{this.errorCode, this.message, Integer.valueOf(this.extraCode)});
    }

    @Override
    public final String toString() {
        ErrorCode code = this.errorCode;
        ToStringBuilder builder = new ToStringBuilder(getClass().getSimpleName(), (byte) 25);
        String codeText = String.valueOf(code.getCode());
        // Links a node with the numeric code under the name errorCode after the current tail held
        // in builder.next, then makes that node the new tail; the message is appended only when it
        // is non-null.
        ToStringBuilder node = new ValueNode((byte) 24);
        ((ToStringBuilder) builder.next).next = node;
        builder.next = node;
        node.value = codeText;
        node.name = "errorCode";
        String text = this.message;
        if (text != null) {
            builder.add(text, "errorMessage");
        }
        return builder.toString();
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // Field numbers 2, 3 and 4 carry the code, the message and extraCode. Each int field is
        // preceded by a header declaring a size of 4, which matches the single writeInt that
        // follows it, and finishObject uses the start offset returned by beginObject to close the
        // block.
        int start = ParcelWriter.beginObject(parcel, 20293);
        int code = this.errorCode.getCode();
        ParcelWriter.writeHeader(parcel, 2, 4);
        parcel.writeInt(code);
        ParcelWriter.writeString(parcel, 3, this.message);
        ParcelWriter.writeHeader(parcel, 4, 4);
        parcel.writeInt(this.extraCode);
        ParcelWriter.finishObject(parcel, start);
    }
}
