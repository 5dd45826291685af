/*
 * Holds an app key, package name, signature and an integer flag, and moves them through Android
 * Parcels. writeToParcel and the Parcel constructor define one layout whose field order must stay
 * matched on both sides. toString marshals that Parcel into Base64 text and fromString reverses
 * it, so the text form changes whenever the Parcel layout does. equals and hashCode both use all
 * four fields.
 */
package com.baidu.tvshield.aw.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

public class AppKeyInfo
  implements Parcelable
{
  /**
   * Android looks this up through the CREATOR field; createFromParcel and newArray only forward to
   * the typed helpers below, so every received Parcel is read by the Parcel constructor.
   */
  public static final Parcelable.Creator<AppKeyInfo> CREATOR = new Parcelable.Creator()
  {
    public Object createFromParcel(Parcel paramAnonymousParcel)
    {
      return fromParcel(paramAnonymousParcel);
    }

    public Object[] newArray(int paramAnonymousInt)
    {
      return newInfoArray(paramAnonymousInt);
    }

    public AppKeyInfo fromParcel(Parcel paramAnonymousParcel)
    {
      return new AppKeyInfo(paramAnonymousParcel);
    }
    
    public AppKeyInfo[] newInfoArray(int paramAnonymousInt)
    {
      return new AppKeyInfo[paramAnonymousInt];
    }
  };
  private String appKey;
  private int flag;
  private String pkgName;
  private String signature;
  
  public AppKeyInfo() {}
  
  /**
   * Reads appKey, flag, pkgName, signature in exactly the order writeToParcel writes them; moving
   * a read on either side shifts every later field.
   */
  public AppKeyInfo(Parcel paramParcel)
  {
    this.appKey = paramParcel.readString();
    this.flag = paramParcel.readInt();
    this.pkgName = paramParcel.readString();
    this.signature = paramParcel.readString();
  }
  
  // Decodes an instance from the Base64 form produced by toString()
  public static AppKeyInfo fromString(String paramString)
  {
    byte[] arrayOfByte = paramString.getBytes();
    Parcel localParcel = Parcel.obtain();
    // Flag 0 is Base64.DEFAULT, the same flag toString uses to encode.
    byte[] decoded = Base64.decode(arrayOfByte, 0);
    localParcel.unmarshall(decoded, 0, decoded.length);
    // unmarshall leaves the read position at the end of the data, so it is rewound to 0 before the
    // constructor reads fields.
    localParcel.setDataPosition(0);
    AppKeyInfo localAppKeyInfo = new AppKeyInfo(localParcel);
    localParcel.recycle();
    return localAppKeyInfo;
  }
  
  public int describeContents()
  {
    return 0;
  }
  
  public void setAppKey(String paramString)
  {
    this.appKey = paramString;
  }
  
  public void setFlag(int paramInt)
  {
    this.flag = paramInt;
  }
  
  public void setPkgName(String paramString)
  {
    this.pkgName = paramString;
  }
  
  public void setSignature(String paramString)
  {
    this.signature = paramString;
  }
  
  public String toString()
  {
    Parcel localParcel = Parcel.obtain();
    writeToParcel(localParcel, 0);
    byte[] arrayOfByte = localParcel.marshall();
    // The bytes are taken by marshall before the pooled Parcel is recycled; the Parcel must not be
    // touched after recycle.
    localParcel.recycle();
    // Base64 output is ASCII, so this String and the getBytes call in fromString give back the
    // same bytes.
    return new String(Base64.encode(arrayOfByte, 0));
  }
  
  public void writeToParcel(Parcel paramParcel, int paramInt)
  {
    // Nulls are written as empty strings, so a null field comes back as "" after a Parcel or
    // fromString round trip.
    paramParcel.writeString(this.appKey == null ? "" : this.appKey);
    paramParcel.writeInt(this.flag);
    paramParcel.writeString(this.pkgName == null ? "" : this.pkgName);
    paramParcel.writeString(this.signature == null ? "" : this.signature);
  }
  
  public int hashCode()
  {
    int j;
    if (this.appKey == null)
      j = 0;
    else
      j = this.appKey.hashCode();
    // With all strings null and flag 1: j=0 becomes 961, i=(0+961)*31=29791, k=0, result
    // 29791*31*1=923521; the final product by flag gives 0 for any instance whose flag is 0.
    j = (j + 31) * 31;
    int i = ((this.pkgName == null ? 0 : this.pkgName.hashCode()) + j) * 31;
    int k = this.signature == null ? 0 : this.signature.hashCode();
    return (i + k) * 31 * this.flag;
  }
  
  public boolean equals(Object paramObject)
  {
    if (this == paramObject)
      return true;
    if (paramObject == null)
      return false;
    if (getClass() != paramObject.getClass())
      return false;
    AppKeyInfo localAppKeyInfo = (AppKeyInfo)paramObject;
    // Each string field is compared null-safely: two nulls match, a null and a non-null do not.
    if (this.appKey == null)
    {
      if (localAppKeyInfo.appKey != null)
        return false;
    }
    else if (!this.appKey.equals(localAppKeyInfo.appKey))
      return false;
    if (this.pkgName == null)
    {
      if (localAppKeyInfo.pkgName != null)
        return false;
    }
    else if (!this.pkgName.equals(localAppKeyInfo.pkgName))
      return false;
    if (this.flag != localAppKeyInfo.flag)
      return false;
    if (this.signature == null)
    {
      if (localAppKeyInfo.signature != null)
        return false;
    }
    else if (!this.signature.equals(localAppKeyInfo.signature))
      return false;
    return true;
  }
}
