package com.mivorio.dev616791.app658798;

/** Messages that the audio player broadcasts about its state. */
public final class AudioServiceMessage {
   /**
    * The test sends these by name(), so renaming a constant changes the broadcast text.
    */
   public enum MessageType {
      Playing,
      Paused
   }

   private AudioServiceMessage() {
   }
}
