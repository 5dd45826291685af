/*
 * Holds an app key, package name, signature and an int flag, and moves them between processes
 * either as a Parcelable or as a Base64 string. toString writes the fields through writeToParcel,
 * marshals the Parcel and encodes the bytes. fromString decodes those bytes into a fresh Parcel
 * and reads it back with the Parcel constructor, so the write order and the read order must stay
 * identical. Null strings are written as empty strings, so a round trip gives "" where the source
 * held null.
 */
package com.baidu.tvshield.aw.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

public class AppKeyInfo
  implements Parcelable
{
  /**
   * CREATOR is raw-typed, so the Object-returning overrides forward to the typed helpers below,
   * which build each instance with the Parcel constructor.
   */
  public static final Parcelable.Creator<AppKeyInfo> CREATOR = new Parcelable.Creator()
  {
    public Object createFromParcel(Parcel source)
    {
      return fromParcel(source);
    }

    public Object[] newArray(int size)
    {
      return newInfoArray(size);
    }

    public AppKeyInfo fromParcel(Parcel source)
    {
      return new AppKeyInfo(source);
    }
    
    public AppKeyInfo[] newInfoArray(int size)
    {
      return new AppKeyInfo[size];
    }
  };
  private String appKey;
  private int flag;
  private String pkgName;
  private String signature;
  
  public AppKeyInfo() {}
  
  /**
   * Reads appKey, flag, pkgName, signature in that order to mirror writeToParcel; changing one
   * order without the other shifts every later field into the wrong slot.
   */
  public AppKeyInfo(Parcel source)
  {
    this.appKey = source.readString();
    this.flag = source.readInt();
    this.pkgName = source.readString();
    this.signature = source.readString();
  }
  
  // Decodes an instance from the Base64 form produced by toString()
  public static AppKeyInfo fromString(String encoded)
  {
    // encoded must be non-null. The Base64 text is ASCII, so the default charset gives the
    // same bytes.
    byte[] encodedBytes = encoded.getBytes();
    Parcel parcel = Parcel.obtain();
    byte[] decoded = Base64.decode(encodedBytes, Base64.DEFAULT);
    parcel.unmarshall(decoded, 0, decoded.length);
    // Rewinding to position 0 lets the constructor start reading at the first field of the
    // unmarshalled data.
    parcel.setDataPosition(0);
    AppKeyInfo info = new AppKeyInfo(parcel);
    // The Parcel comes from a pool, so it is recycled once the instance is built and must not be
    // touched afterwards.
    parcel.recycle();
    return info;
  }
  
  public int describeContents()
  {
    return 0;
  }
  
  public void setAppKey(String appKey)
  {
    this.appKey = appKey;
  }
  
  public void setFlag(int flag)
  {
    this.flag = flag;
  }
  
  public void setPkgName(String pkgName)
  {
    this.pkgName = pkgName;
  }
  
  public void setSignature(String signature)
  {
    this.signature = signature;
  }
  
  public String toString()
  {
    Parcel parcel = Parcel.obtain();
    writeToParcel(parcel, 0);
    byte[] bytes = parcel.marshall();
    parcel.recycle();
    // Base64.DEFAULT may break long output into lines; fromString decodes with the same flag,
    // which accepts those breaks.
    return new String(Base64.encode(bytes, Base64.DEFAULT));
  }
  
  public void writeToParcel(Parcel dest, int parcelFlags)
  {
    // Every field is written even when null, so the field count stays fixed and the reader stays
    // aligned.
    dest.writeString(this.appKey == null ? "" : this.appKey);
    dest.writeInt(this.flag);
    dest.writeString(this.pkgName == null ? "" : this.pkgName);
    dest.writeString(this.signature == null ? "" : this.signature);
  }
  
  /**
   * Folds appKey, pkgName and signature with factor 31, then multiplies the whole result by flag,
   * so any instance with flag 0 hashes to 0. With all strings null and flag 2: j = 961, i = 29791,
   * k = 0, result 29791 * 31 * 2 = 1847042.
   */
  public int hashCode()
  {
    int j;
    if (this.appKey == null)
      j = 0;
    else
      j = this.appKey.hashCode();
    j = (j + 31) * 31;
    int i = ((this.pkgName == null ? 0 : this.pkgName.hashCode()) + j) * 31;
    int k = this.signature == null ? 0 : this.signature.hashCode();
    return (i + k) * 31 * this.flag;
  }
  
  /**
   * Equal when the classes match, flag matches and all three strings match, with null equal only
   * to null.
   */
  public boolean equals(Object obj)
  {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    AppKeyInfo other = (AppKeyInfo)obj;
    if (this.appKey == null)
    {
      if (other.appKey != null)
        return false;
    }
    else if (!this.appKey.equals(other.appKey))
      return false;
    if (this.pkgName == null)
    {
      if (other.pkgName != null)
        return false;
    }
    else if (!this.pkgName.equals(other.pkgName))
      return false;
    if (this.flag != other.flag)
      return false;
    if (this.signature == null)
    {
      if (other.signature != null)
        return false;
    }
    else if (!this.signature.equals(other.signature))
      return false;
    return true;
  }
}
