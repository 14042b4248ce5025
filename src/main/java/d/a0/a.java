package d.a0;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import androidx.versionedparcelable.VersionedParcel;

import java.lang.reflect.Method;

/**
 * Stores each field as a chunk: an int with the chunk size in bytes, an int with the field id,
 * then the value.
 */
public class a extends VersionedParcel {
    public final Parcel e;
    public final int f;
    public final int g;
    public final String h;
    public final SparseIntArray d;
    public int i;
    public int j;
    public int k;

    public a(Parcel parcel) {
        // Covers the parcel from its current position to its data size, with an empty prefix.
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new d.f.a<String, Method>(), new d.f.a<String, Method>(), new d.f.a<String, Class>());
    }

    public a(Parcel parcel, int start, int end, String prefix, d.f.a<String, Method> readCache, d.f.a<String, Method> writeCache, d.f.a<String, Class> classCache) {
        super(readCache, writeCache, classCache);
        this.d = new SparseIntArray();
        // -1 in i means no field is open for writing, and -1 in k means no field id has been read
        // yet.
        this.i = -1;
        this.j = 0;
        this.k = -1;
        this.e = parcel;
        this.f = start;
        this.g = end;
        this.j = this.f;
        this.h = prefix;
    }

    @Override 
    public VersionedParcel b() {
        Parcel parcel = this.e;
        int end = this.j;
        // If nothing has been read past the start, the child parcel may read up to this one's end.
        // Otherwise it stops at j.
        if(end == this.f) {
            end = this.g;
        }
        return new a(parcel, parcel.dataPosition(), end, this.h + "  ", this.a, this.b, this.c);
    }

    @Override 
    public boolean a(int fieldId) {
        while(this.j < this.g) {
            int i = this.k;
            if(i == fieldId) {
                return true;
            }
            // Ids are compared as decimal strings, so "10" sorts before "9". The search gives up
            // once the current id sorts after the wanted one.
            if(String.valueOf(i).compareTo(String.valueOf(fieldId)) > 0) {
                return false;
            }
            this.e.setDataPosition(this.j);
            int chunkSize = this.e.readInt();
            this.k = this.e.readInt();
            // j now points at the start of the next chunk.
            this.j += chunkSize;
        }
        return this.k == fieldId;
    }

    @Override 
    public void a() {
        // Goes back and writes the size of the open field over its placeholder. A field started at
        // 100 with the position now at 120 gets a size of 20.
        int markedField = this.i;
        if(markedField >= 0) {
            int i = this.d.get(markedField);
            int dataPosition = this.e.dataPosition();
            this.e.setDataPosition(i);
            this.e.writeInt(dataPosition - i);
            this.e.setDataPosition(dataPosition);
        }
    }

    @Override 
    public void b(int fieldId) {
        this.a();
        this.i = fieldId;
        this.d.put(fieldId, this.e.dataPosition());
        // This 0 holds the size slot until a() overwrites it.
        this.c(0);
        this.c(fieldId);
    }

    @Override 
    public void c(int i) {
        this.e.writeInt(i);
    }

    @Override 
    public void a(boolean val) {
        this.e.writeInt(val ? 1 : 0);
    }

    @Override 
    public void a(byte[] val) {
        if(val != null) {
            this.e.writeInt(val.length);
            this.e.writeByteArray(val);
            return;
        }
        // -1 stands for a null array, and e() returns null for any negative length.
        this.e.writeInt(-1);
    }

    @Override 
    public void a(CharSequence text) {
        TextUtils.writeToParcel(text, this.e, 0);
    }

    @Override 
    public void b(String val) {
        this.e.writeString(val);
    }

    @Override 
    public void a(Parcelable p) {
        this.e.writeParcelable(p, 0);
    }

    @Override 
    public int g() {
        return this.e.readInt();
    }

    @Override 
    public String i() {
        return this.e.readString();
    }

    @Override 
    public boolean d() {
        return this.e.readInt() != 0;
    }

    @Override 
    public byte[] e() {
        int i = this.e.readInt();
        if(i < 0) {
            return null;
        }
        byte[] bArr = new byte[i];
        this.e.readByteArray(bArr);
        return bArr;
    }

    @Override 
    public CharSequence f() {
        return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(this.e);
    }

    @Override 
    public <T extends Parcelable> T h() {
        return this.e.readParcelable(a.class.getClassLoader());
    }
}
