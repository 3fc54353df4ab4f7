/*
 * Carries an audio source and a millisecond position across a Parcel. writeToParcel writes the
 * string and then the int, and CREATOR reads them back in that same order. Changing one side
 * without the other would hand each field the other's data.
 */
package com.mivorio.dev616791.app658798;

import android.os.Parcel;
import android.os.Parcelable;

/** A piece of audio and where it stood, as the audio player reports it. */
public class AudioItem implements Parcelable {
   final String source;
   final int positionMillis;

   public AudioItem(String source, int positionMillis) {
      this.source = source;
      this.positionMillis = positionMillis;
   }

   public int describeContents() {
      return 0;
   }

   public void writeToParcel(Parcel out, int flags) {
      out.writeString(this.source);
      out.writeInt(this.positionMillis);
   }

   public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
      public AudioItem createFromParcel(Parcel in) {
         // The read order must match writeToParcel exactly: source first, then position.
         return new AudioItem(in.readString(), in.readInt());
      }

      public AudioItem[] newArray(int size) {
         return new AudioItem[size];
      }
   };
}
