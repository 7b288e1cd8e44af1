/*
 * Loads one music clip and five prioritised sound clips through ResManager into static fields,
 * then plays them subject to OptionsStore flags. loadMusic must run before loadSounds, because it
 * allocates the sound array that loadSounds fills. playSound starts a new sound only when no
 * playing clip has equal or higher priority, and stops any clip that does not block it.
 */
package unnamed;

public final class AudioManager
{
   public static SoundPlayer   musicClip=null;
   public static SoundPlayer[] soundClips=null;
   public static int           soundCount;

   public static String soundExtension="amr";
   public static String musicExtension="mid";

   //Last sound's priority must be max

   public AudioManager(){}

   public final void   loadMusic    (){
      // Fixed at 5 to match the five slots that loadSounds fills, indices 0 to 4.
      soundCount=5;
      soundClips=new SoundPlayer[soundCount];

      System.out.print("Loading music... ");
      musicClip=ResManager.getSound("music."+musicExtension);
      System.out.println("success.");
   }

   public final boolean loadSounds   (){
      System.out.print("Loading sounds... ");
      soundClips[0]=ResManager.getSound("s2."+soundExtension);
      soundClips[0].priority=1;
      soundClips[1]=ResManager.getSound("s5."+soundExtension);
      soundClips[1].priority=0;
      soundClips[2]=ResManager.getSound("s7."+soundExtension);
      soundClips[2].priority=3;
      soundClips[3]=ResManager.getSound("s8."+soundExtension);
      soundClips[3].priority=2;
      soundClips[4]=ResManager.getSound("s9."+soundExtension);
      soundClips[4].priority=3;

      // Counts down from soundCount-1 to 0; one clip whose active flag is false fails the whole
      // load.
      for (int i=soundCount;--i>=0;){
         if (!soundClips[i].active){
            System.out.println("errors.");
            return false;
         }
      }

      System.out.println("success.");
      return   true;
   }

   public final void   playSound    (final int aSound      ){
      // Delegates with a play count of 1.
      playSound(aSound,1);
   }

   public final void   playSound    (final int aSound,final int aCount){
      if (!OptionsStore.soundOn) return;
      boolean canPlay=true;

      // a playing clip of equal or higher priority blocks the new sound, others are stopped
      for (int i=0;i<soundCount;i++){
         if (soundClips[i]!=null){
            // For example, if clip 2 (priority 3) is playing and aSound is 0 (priority 1), then
            // 3>=1 blocks the new sound and clip 2 keeps playing. A sound that is already playing
            // also blocks itself, because its priorities are equal.
            if (soundClips[i].isPlaying() && soundClips[i].priority>=soundClips[aSound].priority)
               canPlay=false;
            else
               soundClips[i].stop();
         }
      }

      if (canPlay){
         System.out.println("Trying play "+aSound+" sound");
         soundClips[aSound].play(aCount);
      }
      else
         System.out.println("Seek play "+aSound+" sound");
   }

   public final void   stopSounds   (){
      for (int i=0;i<soundCount;i++){
         if (soundClips[i]!=null && soundClips[i].isPlaying())
            soundClips[i].stop();
      }
   }

   public final void playMusic    (){
      if (!OptionsStore.musicOn) return;
      // Checking isPlaying first means repeated calls do not restart the music.
      if (!musicClip.isPlaying())
         musicClip.play(-1);
   }

   public final void stopMusic   (){
      if (musicClip.isPlaying())
         musicClip.stop();
   }

}
