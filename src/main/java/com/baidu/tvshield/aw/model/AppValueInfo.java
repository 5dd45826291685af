/*
 * Carries an app's key, secret, name, package, signature, extra text, label, level and flags, and
 * moves them through Android Parcels. The Parcel constructor reads the nine fields in the same
 * order writeToParcel writes them, and that order is the only link between the two. toString wraps
 * the marshalled Parcel in Base64 text and fromString rebuilds an instance from that text through
 * the same constructor. equals and hashCode use only a subset of the fields.
 */
package com.baidu.tvshield.aw.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

public class AppValueInfo
  implements Parcelable
{
  /**
   * createFromParcel and newArray only forward to the typed helpers, so a received Parcel is
   * always read by the Parcel constructor.
   */
  public static final Parcelable.Creator<AppValueInfo> CREATOR = new Parcelable.Creator()
  {
    public Object createFromParcel(Parcel paramAnonymousParcel)
    {
      return fromParcel(paramAnonymousParcel);
    }

    public Object[] newArray(int paramAnonymousInt)
    {
      return newInfoArray(paramAnonymousInt);
    }

    public AppValueInfo fromParcel(Parcel paramAnonymousParcel)
    {
      return new AppValueInfo(paramAnonymousParcel);
    }
    
    public AppValueInfo[] newInfoArray(int paramAnonymousInt)
    {
      return new AppValueInfo[paramAnonymousInt];
    }
  };
  private String appKey;
  private String appSecret;
  private int flags;
  private String label;
  private int level;
  private String name;
  private String pkg;
  private String sig;
  private String extra;
  
  public AppValueInfo() {}
  
  /**
   * Order is appKey, appSecret, level, name, pkg, sig, extra, label, flags, matching
   * writeToParcel; the two ints sit at positions three and nine, so a reorder misreads every later
   * value.
   */
  public AppValueInfo(Parcel paramParcel)
  {
    this.appKey = paramParcel.readString();
    this.appSecret = paramParcel.readString();
    this.level = paramParcel.readInt();
    this.name = paramParcel.readString();
    this.pkg = paramParcel.readString();
    this.sig = paramParcel.readString();
    this.extra = paramParcel.readString();
    this.label = paramParcel.readString();
    this.flags = paramParcel.readInt();
  }
  
  // Decodes an instance from the Base64 form produced by toString()
  public static AppValueInfo fromString(String paramString)
  {
    byte[] arrayOfByte = paramString.getBytes();
    Parcel localParcel = Parcel.obtain();
    // Flag 0 is Base64.DEFAULT, the same flag toString uses, so text from toString decodes back to
    // the marshalled bytes.
    byte[] decoded = Base64.decode(arrayOfByte, 0);
    localParcel.unmarshall(decoded, 0, decoded.length);
    // unmarshall leaves the position at the end of the data, so it is rewound to 0 before the
    // constructor reads.
    localParcel.setDataPosition(0);
    AppValueInfo localAppValueInfo = new AppValueInfo(localParcel);
    // The Parcel is returned to its pool only after the constructor has read every field.
    localParcel.recycle();
    return localAppValueInfo;
  }
  
  public int describeContents()
  {
    return 0;
  }
  
  public String getAppKey()
  {
    return this.appKey;
  }
  
  public String getAppSecret()
  {
    return this.appSecret;
  }
  
  public String getExtra()
  {
    return this.extra;
  }
  
  public int getFlags()
  {
    return this.flags;
  }
  
  public String getLabel()
  {
    return this.label;
  }
  
  public int getLevel()
  {
    return this.level;
  }
  
  public String getName()
  {
    return this.name;
  }
  
  public String getPkg()
  {
    return this.pkg;
  }
  
  public String getSig()
  {
    return this.sig;
  }
  
  public void setAppKey(String paramString)
  {
    this.appKey = paramString;
  }
  
  public void setAppSecret(String paramString)
  {
    this.appSecret = paramString;
  }
  
  public void setExtra(String paramString)
  {
    this.extra = paramString;
  }
  
  public void setFlags(int paramInt)
  {
    this.flags = paramInt;
  }
  
  public void setLabel(String paramString)
  {
    this.label = paramString;
  }
  
  public void setLevel(int paramInt)
  {
    this.level = paramInt;
  }
  
  public void setName(String paramString)
  {
    this.name = paramString;
  }
  
  public void setPkg(String paramString)
  {
    this.pkg = paramString;
  }
  
  public void setSig(String paramString)
  {
    this.sig = paramString;
  }
  
  public String toString()
  {
    Parcel localParcel = Parcel.obtain();
    writeToParcel(localParcel, 0);
    // marshall runs before recycle; the pooled Parcel must not be used once recycled.
    byte[] arrayOfByte = localParcel.marshall();
    localParcel.recycle();
    // Base64 output is ASCII, so the default-charset String round-trips through getBytes in
    // fromString.
    return new String(Base64.encode(arrayOfByte, 0));
  }
  
  public void writeToParcel(Parcel paramParcel, int paramInt)
  {
    // Null strings are written as "", so after a Parcel or fromString round trip a field that was
    // null reads as an empty string.
    paramParcel.writeString(this.appKey == null ? "" : this.appKey);
    paramParcel.writeString(this.appSecret == null ? "" : this.appSecret);
    paramParcel.writeInt(this.level);
    paramParcel.writeString(this.name == null ? "" : this.name);
    paramParcel.writeString(this.pkg == null ? "" : this.pkg);
    paramParcel.writeString(this.sig == null ? "" : this.sig);
    paramParcel.writeString(this.extra == null ? "" : this.extra);
    paramParcel.writeString(this.label == null ? "" : this.label);
    // flags is written last, after label, and must stay last to match the constructor.
    paramParcel.writeInt(this.flags);
  }
  
  public int hashCode()
  {
    int n;
    if (this.appKey == null)
      n = 0;
    else
      n = this.appKey.hashCode();
    // Uses appKey, appSecret, name, pkg and extra only; with all five null: n=0 becomes 961, then
    // (0+961)*31=29791, then 29791*31=923521, j=923521*31=28629151, k=0, result 28629151.
    n = (n + 31) * 31;
    n = ((this.appSecret == null ? 0 : this.appSecret.hashCode()) + n) * 31;
    n = ((this.name == null ? 0 : this.name.hashCode()) + n) * 31;
    int j = ((this.pkg == null ? 0 : this.pkg.hashCode()) + n) * 31;
    int k = this.extra == null ? 0 : this.extra.hashCode();
    return j + k;
  }
  
  /**
   * Compares appKey, appSecret, name, level, pkg and extra; sig, label and flags play no part, so
   * two instances differing only in those are equal.
   */
  public boolean equals(Object paramObject)
  {
    if (this == paramObject)
      return true;
    if (paramObject == null)
      return false;
    if (getClass() != paramObject.getClass())
      return false;
    AppValueInfo localAppValueInfo = (AppValueInfo)paramObject;
    // Each string field is compared null-safely: two nulls match, a null and a non-null do not.
    if (this.appKey == null)
    {
      if (localAppValueInfo.appKey != null)
        return false;
    }
    else if (!this.appKey.equals(localAppValueInfo.appKey))
      return false;
    if (this.appSecret == null)
    {
      if (localAppValueInfo.appSecret != null)
        return false;
    }
    else if (!this.appSecret.equals(localAppValueInfo.appSecret))
      return false;
    if (this.name == null)
    {
      if (localAppValueInfo.name != null)
        return false;
    }
    else if (!this.name.equals(localAppValueInfo.name))
      return false;
    if (this.level != localAppValueInfo.level)
      return false;
    if (this.pkg == null)
    {
      if (localAppValueInfo.pkg != null)
        return false;
    }
    else if (!this.pkg.equals(localAppValueInfo.pkg))
      return false;
    if (this.extra == null)
    {
      if (localAppValueInfo.extra != null)
        return false;
    }
    else if (!this.extra.equals(localAppValueInfo.extra))
      return false;
    return true;
  }
}
