/*
 * Carries nine fields describing an app entry: key, secret, level, name, package, signature,
 * extra, label and flags. It converts them to and from a Parcel or a Base64 string. toString
 * writes through writeToParcel and encodes the marshalled bytes, while fromString decodes into a
 * new Parcel and reads back with the Parcel constructor, so the two field orders must match
 * exactly. Null strings are stored as empty strings, so values read back from this class's own
 * output are never null. equals and hashCode look at only some of the fields.
 */
package com.baidu.tvshield.aw.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

public class AppValueInfo
  implements Parcelable
{
  /**
   * Raw-typed CREATOR; the Object-returning overrides delegate to typed helpers that call the
   * Parcel constructor.
   */
  public static final Parcelable.Creator<AppValueInfo> CREATOR = new Parcelable.Creator()
  {
    public Object createFromParcel(Parcel source)
    {
      return fromParcel(source);
    }

    public Object[] newArray(int size)
    {
      return newInfoArray(size);
    }

    public AppValueInfo fromParcel(Parcel source)
    {
      return new AppValueInfo(source);
    }
    
    public AppValueInfo[] newInfoArray(int size)
    {
      return new AppValueInfo[size];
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
   * Read order is appKey, appSecret, level, name, pkg, sig, extra, label, flags. label and flags
   * come after extra, so writeToParcel must keep that same tail order.
   */
  public AppValueInfo(Parcel source)
  {
    this.appKey = source.readString();
    this.appSecret = source.readString();
    this.level = source.readInt();
    this.name = source.readString();
    this.pkg = source.readString();
    this.sig = source.readString();
    this.extra = source.readString();
    this.label = source.readString();
    this.flags = source.readInt();
  }
  
  // Decodes an instance from the Base64 form produced by toString()
  public static AppValueInfo fromString(String encoded)
  {
    // encoded must be non-null; it is expected to be the output of toString().
    byte[] encodedBytes = encoded.getBytes();
    Parcel parcel = Parcel.obtain();
    byte[] decoded = Base64.decode(encodedBytes, Base64.DEFAULT);
    parcel.unmarshall(decoded, 0, decoded.length);
    // Rewinds to the start so the constructor reads appKey first.
    parcel.setDataPosition(0);
    AppValueInfo info = new AppValueInfo(parcel);
    // Returns the pooled Parcel; the built instance holds no reference to it.
    parcel.recycle();
    return info;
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
  
  public void setAppKey(String appKey)
  {
    this.appKey = appKey;
  }
  
  public void setAppSecret(String appSecret)
  {
    this.appSecret = appSecret;
  }
  
  public void setExtra(String extra)
  {
    this.extra = extra;
  }
  
  public void setFlags(int flags)
  {
    this.flags = flags;
  }
  
  public void setLabel(String label)
  {
    this.label = label;
  }
  
  public void setLevel(int level)
  {
    this.level = level;
  }
  
  public void setName(String name)
  {
    this.name = name;
  }
  
  public void setPkg(String pkg)
  {
    this.pkg = pkg;
  }
  
  public void setSig(String sig)
  {
    this.sig = sig;
  }
  
  public String toString()
  {
    Parcel parcel = Parcel.obtain();
    writeToParcel(parcel, 0);
    byte[] bytes = parcel.marshall();
    parcel.recycle();
    // Encoded with Base64.DEFAULT, the same flag fromString decodes with.
    return new String(Base64.encode(bytes, Base64.DEFAULT));
  }
  
  public void writeToParcel(Parcel dest, int parcelFlags)
  {
    // Nulls are replaced by "" so every one of the nine fields is always written and the reader's
    // positions stay aligned.
    dest.writeString(this.appKey == null ? "" : this.appKey);
    dest.writeString(this.appSecret == null ? "" : this.appSecret);
    dest.writeInt(this.level);
    dest.writeString(this.name == null ? "" : this.name);
    dest.writeString(this.pkg == null ? "" : this.pkg);
    dest.writeString(this.sig == null ? "" : this.sig);
    dest.writeString(this.extra == null ? "" : this.extra);
    dest.writeString(this.label == null ? "" : this.label);
    dest.writeInt(this.flags);
  }
  
  /**
   * Combines appKey, appSecret, name, pkg and extra with factor 31. level is compared in equals
   * but left out here, which stays consistent because equal objects share these five fields. With
   * all five null: 961, then 29791, then 923521, then j = 28629151, result 28629151.
   */
  public int hashCode()
  {
    int n;
    if (this.appKey == null)
      n = 0;
    else
      n = this.appKey.hashCode();
    n = (n + 31) * 31;
    n = ((this.appSecret == null ? 0 : this.appSecret.hashCode()) + n) * 31;
    n = ((this.name == null ? 0 : this.name.hashCode()) + n) * 31;
    int j = ((this.pkg == null ? 0 : this.pkg.hashCode()) + n) * 31;
    int k = this.extra == null ? 0 : this.extra.hashCode();
    return j + k;
  }
  
  /**
   * Requires the same class plus matching appKey, appSecret, name, level, pkg and extra. sig,
   * label and flags are not compared, so two entries differing only there count as equal, also as
   * set members or map keys.
   */
  public boolean equals(Object obj)
  {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    AppValueInfo other = (AppValueInfo)obj;
    if (this.appKey == null)
    {
      if (other.appKey != null)
        return false;
    }
    else if (!this.appKey.equals(other.appKey))
      return false;
    if (this.appSecret == null)
    {
      if (other.appSecret != null)
        return false;
    }
    else if (!this.appSecret.equals(other.appSecret))
      return false;
    if (this.name == null)
    {
      if (other.name != null)
        return false;
    }
    else if (!this.name.equals(other.name))
      return false;
    if (this.level != other.level)
      return false;
    if (this.pkg == null)
    {
      if (other.pkg != null)
        return false;
    }
    else if (!this.pkg.equals(other.pkg))
      return false;
    if (this.extra == null)
    {
      if (other.extra != null)
        return false;
    }
    else if (!this.extra.equals(other.extra))
      return false;
    return true;
  }
}
