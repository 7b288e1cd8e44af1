/*
 * Keeps the music player and a fixed table of eight sound effects as static state, and plays one
 * effect at a time under a priority rule. loadMusic must run before loadSounds because it
 * allocates the array that loadSounds fills.
 */
package unnamed;

// Class collecting all sound stuff
public final class SoundManager {
	public static SoundPlayer music = null;
	public static SoundPlayer[] sounds = null;
	public static SoundPlayer currentSound = null;
	public static int soundCount = 0;
	public static String soundExt = "amr", musicExt = "mid";

	public SoundManager() {
	}

	public final void loadMusic() {
		soundCount =8;
		sounds = new SoundPlayer[soundCount];
		
		// load music
		
		System.out.print("Loading music... ");
		music = ResManager.getSound("music."+musicExt);
		System.out.println("success.");
	}

	public final boolean loadSounds() {
	
		System.out.print("Loading sounds... ");
		sounds[0] = ResManager.getSound("s1."+soundExt);
		sounds[0].priority=4;
		sounds[1] = ResManager.getSound("s2."+soundExt);
		sounds[1].priority=1;
		sounds[2] = ResManager.getSound("s3."+soundExt);
		sounds[2].priority=1;
		sounds[3] = ResManager.getSound("s5."+soundExt);
		sounds[3].priority=0;
		sounds[4] = ResManager.getSound("s6."+soundExt);
		sounds[4].priority=0;
		sounds[5] = ResManager.getSound("s7."+soundExt);
		sounds[5].priority=3;
		sounds[6] = ResManager.getSound("s8."+soundExt);
		sounds[6].priority=2;
		sounds[7] = ResManager.getSound("s9."+soundExt);
		sounds[7].priority=3;
		System.out.println("success.");
		return true;
	}

	public final void play(int sound) {
		playSound(sound,1);
	}

	public final void playSound(int sound, int looping) {
		if (!OptionsStore.soundOn)
			return;
		// a playing sound is only interrupted by one of higher priority
		boolean play = true;
		if (currentSound != null) {
			if (currentSound.isPlaying()) {
				// Equal priority does not interrupt. With priority 3 playing, a request of 3 or 1
				// is dropped, while a request of 4 stops the current sound and takes over.
				if (currentSound.priority >= sounds[sound].priority)
					play = false;
				else
					currentSound.stop();
			}
		}
		if (play) {
			sounds[sound].play(looping);
			currentSound = sounds[sound];
		}
	}
	
	public final void stopSounds() {
		if (currentSound != null)
		{
			currentSound.stop();
			currentSound = null;
			System.gc();
		}

		stopMusic();
}
	
	public final void playMusic() {
		if (!OptionsStore.musicOn)
			return;
		// stopSounds also calls stopMusic, so a running track is stopped and then played again
		// with -1.
		stopSounds();
		if(!music.isPlaying()) music.play(-1);
	}
	
	public final void stopMusic() {
		if(music.isPlaying()) music.stop();
	}
}
