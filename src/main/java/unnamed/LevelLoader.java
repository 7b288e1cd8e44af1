/*
 * Turns one level's config entries, fetched through the inherited ConfigParser lookups, into game
 * objects and small byte tables. Each entry is a delimiter-separated string that the parsers walk
 * with indexOf and substring, using two cursors: where the current token starts and where its
 * delimiter sits. List loaders read a count from a section's "num" key, then parse the keys "0" to
 * count-1 in turn. The hero is not created here but reset and reused from ResManager.kate, while
 * enemies, guns and objects are new instances. If a delimiter is missing, substring throws
 * StringIndexOutOfBoundsException, and a non-numeric token makes parseInt throw
 * NumberFormatException.
 */
package unnamed;

/**
 * This class loads data of particular level.
 */
final public class LevelLoader extends ConfigParser {
	public LevelLoader(){}
	public LevelLoader(byte[] data_){super(data_);}

	
	/**
	 * Parses "name:x,y;life/max;" from the hero entry. For example, "k:10,20;5/8;" places the hero
	 * at 10,20 with 5 of 8 life. The closing ';' is required because the max token ends at it.
	 */
	public final Gunman loadHero() {
		String val = getString("hero","hero");
		String name;
		int x = 0,
			y = 0;

		int ind = 0;
		ind = val.indexOf(':', ind);
		name = val.substring(0,ind);
		Gunman kate = ResManager.kate;
		// Resets the hero and clears the static weapon state before placing, so nothing from an
		// earlier load carries over: both gun flags go false, the gun item drops to one shot and
		// weapon 0 is selected.
		kate.reset();
		kate.setMode((byte)0);
		Gunman.hasPistol = false;
		Gunman.hasGun = false;
		Gunman.gunItem.shots = 1;
		kate.selectWeapon(0);
		ind++;
		int iold = ind;
		ind = val.indexOf(',', iold);
		x = Integer.parseInt(val.substring(iold,ind));
		iold = ind+1;
		ind = val.indexOf(';', iold);
		y = Integer.parseInt(val.substring(iold,ind));
		
		kate.placeAt(x, y);
		iold = ind+1;

		// read life
		ind = val.indexOf('/', iold);
		int life = Integer.parseInt(val.substring(iold,ind));
		iold = ind+1;
		ind = val.indexOf(';', iold);
		int maxLife = Integer.parseInt(val.substring(iold,ind));
		
		// Updates the existing Health object in place, whereas the enemy loaders assign a new
		// Health.
		kate.health.set(life,maxLife);
		return kate;
	}
	
	public final Cyborg[] loadCyborgs() {
		// A num of 0 gives an empty array. The ids are the decimal strings "0" to num-1, so every
		// index below num needs an entry.
		int num = getInt("num", "cyborgs");
		Cyborg [] cyborgs = new Cyborg[num];
		for (int i=0; i<num; i++)
			cyborgs[i] = loadCyborg(String.valueOf(i),"cyborgs");
		return cyborgs;
	}
	
	public final Dog[] loadDogs() {
		int num = getInt("num", "dogs");
		Dog [] dogs = new Dog[num];
		for (int i=0; i<num; i++)
			dogs[i] = loadDog(String.valueOf(i),"dogs");
		return dogs;
	}

	public final Fly[] loadFlys() {
		int num = getInt("num", "flys");
		Fly [] flys = new Fly[num];
		for (int i=0; i<num; i++)
			flys[i] = loadFly(String.valueOf(i),"flys");
		return flys;
	}
	
	public final Gun[] loadGuns() {
		// Guns use the shorter loadGun format, which has no reload token.
		int num = getInt("num", "guns");
		Gun [] guns = new Gun[num];
		for (int i=0; i<num; i++)
			guns[i] = loadGun(String.valueOf(i),"guns");
		return guns;
	}
	
	/**
	 * Expects "name:x,y;life/max;wx,wy,count;reload,facing", e.g. "c:3,4;10/10;1,2,5;30,1" gives
	 * weapon WeaponItem(1,2,5), cooldown 30, facing 1.
	 */
	public final Cyborg loadCyborg(String id,String section) {
		
		String val = getString(id,section);
		String name;

		int ind = 0;
		ind = val.indexOf(':', ind);
		name = val.substring(0,ind);
		Cyborg cyborg = new Cyborg(name);
		int iold = ind+1;

		// read x,y
		ind = val.indexOf(',', iold);
		int x = Integer.parseInt(val.substring(iold,ind));
		iold = ind+1;
		ind = val.indexOf(';', iold);
		int y = Integer.parseInt(val.substring(iold,ind));
		cyborg.placeAt(x, y);
		iold = ind+1;

		// read life
		ind = val.indexOf('/', iold);
		int life = Integer.parseInt(val.substring(iold,ind));
		iold = ind+1;
		ind = val.indexOf(';', iold);
		int maxLife = Integer.parseInt(val.substring(iold,ind));
		
		cyborg.health = new Health(life,maxLife);

		//read weapon
		iold = ind+1;
		ind = val.indexOf(',', iold);
		x = Integer.parseInt(val.substring(iold,ind));
		iold = ind+1;
		ind = val.indexOf(',', iold);
		y = Integer.parseInt(val.substring(iold,ind));
		iold = ind+1;
		ind = val.indexOf(';', iold);
		int count = Integer.parseInt(val.substring(iold,ind));
		cyborg.gun = new WeaponItem(x,y,count);

		iold = ind+1;
		ind = val.indexOf(',', iold);
		// Reload ends at the next ',', so a facing token must follow it. The parsed value becomes
		// weapon.cooldown.
		int reload = Integer.parseInt(val.substring(iold,ind));
		cyborg.weapon.cooldown = reload;
		
		iold = ind+1;
		ind = val.indexOf(',', iold);
		// Facing is the last token and runs to the next ',' or the end of the string, so "…;30,1"
		// and "…;30,1,x" both give 1.
		if (ind == -1)
			ind = val.length();
		int facing = Integer.parseInt(val.substring(iold,ind));
		cyborg.facing = facing;
		return cyborg;
	}

	/**
	 * Uses the same "name:x,y;life/max;wx,wy,count;reload,facing" layout as loadCyborg but builds
	 * a Dog.
	 */
	public final Dog loadDog(String id,String section) {
		
		String val = getString(id,section);
		String name;

		int ind = 0;
		ind = val.indexOf(':', ind);
		name = val.substring(0,ind);
		Dog dog = new Dog(name);
		int iold = ind+1;

		// read x,y
		ind = val.indexOf(',', iold);
		int x = Integer.parseInt(val.substring(iold,ind));
		iold = ind+1;
		ind = val.indexOf(';', iold);
		int y = Integer.parseInt(val.substring(iold,ind));
		dog.placeAt(x, y);
		iold = ind+1;

		// read life
		ind = val.indexOf('/', iold);
		int life = Integer.parseInt(val.substring(iold,ind));
		iold = ind+1;
		ind = val.indexOf(';', iold);
		int maxLife = Integer.parseInt(val.substring(iold,ind));
		
		dog.health = new Health(life,maxLife);

		//read weapon
		iold = ind+1;
		ind = val.indexOf(',', iold);
		x = Integer.parseInt(val.substring(iold,ind));
		iold = ind+1;
		ind = val.indexOf(',', iold);
		y = Integer.parseInt(val.substring(iold,ind));
		iold = ind+1;
		ind = val.indexOf(';', iold);
		int count = Integer.parseInt(val.substring(iold,ind));
		dog.gun = new WeaponItem(x,y,count);

		iold = ind+1;
		ind = val.indexOf(',', iold);
		int reload = Integer.parseInt(val.substring(iold,ind));
		dog.weapon.cooldown = reload;
		
		iold = ind+1;
		ind = val.indexOf(',', iold);
		if (ind == -1)
			ind = val.length();
		int facing = Integer.parseInt(val.substring(iold,ind));
		dog.facing = facing;
		return dog;
	}
	

	/**
	 * Uses the same layout as loadCyborg but builds a Fly.
	 */
	public final Fly loadFly(String id,String section) {
		
		String val = getString(id,section);
		String name;

		int ind = 0;
		ind = val.indexOf(':', ind);
		name = val.substring(0,ind);
		Fly fly = new Fly(name);
		int iold = ind+1;

		// read x,y
		ind = val.indexOf(',', iold);
		int x = Integer.parseInt(val.substring(iold,ind));
		iold = ind+1;
		ind = val.indexOf(';', iold);
		int y = Integer.parseInt(val.substring(iold,ind));
		fly.placeAt(x, y);
		iold = ind+1;

		// read life
		ind = val.indexOf('/', iold);
		int life = Integer.parseInt(val.substring(iold,ind));
		iold = ind+1;
		ind = val.indexOf(';', iold);
		int maxLife = Integer.parseInt(val.substring(iold,ind));
		
		fly.health = new Health(life,maxLife);

		//read weapon
		iold = ind+1;
		ind = val.indexOf(',', iold);
		x = Integer.parseInt(val.substring(iold,ind));
		iold = ind+1;
		ind = val.indexOf(',', iold);
		y = Integer.parseInt(val.substring(iold,ind));
		iold = ind+1;
		ind = val.indexOf(';', iold);
		int count = Integer.parseInt(val.substring(iold,ind));
		fly.gun = new WeaponItem(x,y,count);

		iold = ind+1;
		ind = val.indexOf(',', iold);
		int reload = Integer.parseInt(val.substring(iold,ind));
		fly.weapon.cooldown = reload;
		
		iold = ind+1;
		ind = val.indexOf(',', iold);
		if (ind == -1)
			ind = val.length();
		int facing = Integer.parseInt(val.substring(iold,ind));
		fly.facing = facing;
		return fly;
	}
	
	/**
	 * Like loadCyborg without the reload token: "name:x,y;life/max;wx,wy,count;facing". For
	 * example, "g:5,6;3/3;0,1,4;2" gives WeaponItem(0,1,4) and facing 2. No cooldown is set here.
	 */
	public final Gun loadGun(String id,String section) {
		
		String val = getString(id,section);
		String name;

		int ind = 0;
		ind = val.indexOf(':', ind);
		name = val.substring(0,ind);
		Gun gun = new Gun(name);
		int iold = ind+1;

		// read x,y
		ind = val.indexOf(',', iold);
		int x = Integer.parseInt(val.substring(iold,ind));
		iold = ind+1;
		ind = val.indexOf(';', iold);
		int y = Integer.parseInt(val.substring(iold,ind));
		gun.placeAt(x, y);
		iold = ind+1;

		// read life
		ind = val.indexOf('/', iold);
		int life = Integer.parseInt(val.substring(iold,ind));
		iold = ind+1;
		ind = val.indexOf(';', iold);
		int maxLife = Integer.parseInt(val.substring(iold,ind));
		
		gun.health = new Health(life,maxLife);

		//read weapon
		iold = ind+1;
		ind = val.indexOf(',', iold);
		x = Integer.parseInt(val.substring(iold,ind));
		iold = ind+1;
		ind = val.indexOf(',', iold);
		y = Integer.parseInt(val.substring(iold,ind));
		iold = ind+1;
		ind = val.indexOf(';', iold);
		int count = Integer.parseInt(val.substring(iold,ind));
		gun.gun = new WeaponItem(x,y,count);

		iold = ind+1;
		// Facing follows the count's ';' directly and ends at a ',' or at the end of the string.
		ind = val.indexOf(',', iold);
		if (ind == -1)
			ind = val.length();
		int facing = Integer.parseInt(val.substring(iold,ind));
		gun.facing = facing;
		return gun;
	}
	

	public final GameSprite[] loadObjects() {
		int num = getInt("num", "objects");
		GameSprite [] objects = new GameSprite[num];
		for (int i=0; i<num; i++)
			objects[i] = loadObject(String.valueOf(i),"objects");
		return objects;
	}

	/**
	 * Parses "name:x,y" and ignores anything after a further ','. For example, "box:7,3" places a
	 * sprite named box at 7,3.
	 */
	public final GameSprite loadObject(String id, String section) {
		String val = getString(id,section);
		String name;
		int ind = 0;
		ind = val.indexOf(':', ind);
		name = val.substring(0,ind);
		int iold = ind+1;
		ind = val.indexOf(',', iold);
		int x = Integer.parseInt(val.substring(iold,ind));
		iold = ind+1;
		ind = val.indexOf(',', iold);
		if (ind == -1)
			ind = val.length();
		int y = Integer.parseInt(val.substring(iold,ind));
		GameSprite object = new GameSprite(name);

		object.placeAt(x, y);
		// Object sprites are the only ones whose loop flag is cleared in this loader.
		object.loop = false;
		return object;
	}

	public final byte[][] loadAnimations() {
		System.out.print("Loading animations... ");
		int num = getInt("num", "animations");
		byte  [][] anims = new byte[num][];
		for (int i=0; i<num; i++)
			anims[i] = loadAnimation(String.valueOf(i),"animations");
		return anims;
	}

	/**
	 * Parses "minx,miny-maxx" into {minx,miny,maxx,0}; for example, "2,3-9" gives {2,3,9,0}. Each
	 * value is cast to byte, so numbers outside -128..127 wrap (200 becomes -56).
	 */
	public final byte[] loadAnimation(String id,String section) {
		String val = getString(id,section);

		int ind = 0;
		ind = val.indexOf(',', ind);
		byte minx = (byte)Integer.parseInt(val.substring(0,ind));
		int iold = ind+1;
		ind = val.indexOf('-', iold);
		byte miny = (byte)Integer.parseInt(val.substring(iold,ind));
		iold = ind+1;
		ind = val.indexOf(',', iold);
		if (ind == -1)
			ind = val.length();
		byte maxx = (byte)Integer.parseInt(val.substring(iold,ind));
		return new byte[] {minx,miny,maxx,0};
	}

	public final byte[][] loadHazards() {
		System.out.print("Loading deads... ");
		// Hazards are read from the "deads" section and keyed like the other lists.
		int num = getInt("num", "deads");
		byte  [][] hazards = new byte[num][];
		for (int i=0; i<num; i++)
			hazards[i] = loadHazard(String.valueOf(i),"deads");
		return hazards;
	}

	/**
	 * Parses "minx-maxx" into a two-byte range, so "4-12" gives {4,12}. The first '-' splits the
	 * pair, and anything after a following ',' is dropped.
	 */
	public final byte[] loadHazard(String id,String section) {
		String val = getString(id,section);
		int ind = 0;
		ind = val.indexOf('-', ind);
		byte minx = (byte)Integer.parseInt(val.substring(0,ind));
		int iold = ind+1;
		ind = val.indexOf(',', iold);
		if (ind == -1)
			ind = val.length();
		byte maxx = (byte)Integer.parseInt(val.substring(iold,ind));
		return new byte[] {minx,maxx};
	}


	/**
	 * Parses "name;icon,sec;x,y[;item]". For example, "Q;ic,2;4,5;key" gives name Q, icon ic, sec
	 * 2, position 4,5 and item key. Without the last part, y runs to the end of the string and
	 * item stays null.
	 */
	public final QuestInfo loadQuest(String id,String section) {
		String val = getString(id,section);

		int i=0, // start of current token
			ind=0; // end of current token

		ind = val.indexOf(';',0);
		String name = val.substring(0,ind);
		
		i = ind+1;
		ind = val.indexOf(',',i);
		String icon = val.substring(i,ind);
		i = ind+1;

		ind = val.indexOf(';',i);
		int sec = Integer.parseInt(val.substring(i,ind));
		i = ind+1;

		ind = val.indexOf(',',i);
		int x = Integer.parseInt(val.substring(i,ind));
		i = ind+1;

		ind = val.indexOf(';', i);
		// Whether an item token exists depends only on a ';' after x,y.
		boolean hasItem = true;
		if (ind == -1){
			ind = val.length();
			hasItem = false;
		}
		int y = Integer.parseInt(val.substring(i,ind));
		i = ind+1;
		String item = null;
		if (hasItem) {
			ind = val.indexOf(';', i);
			if (ind == -1)
				ind = val.length();
			item = val.substring(i,ind);
		}
		// QuestInfo takes its arguments as name, x, y, sec, icon, item, which is not the order
		// they were parsed in.
		return new QuestInfo(name,x,y,sec,icon,item);
	}

	/**
	 * Unlike the other lists, the count comes from the caller rather than a num key, and entries
	 * are read from the "qwests" section.
	 */
	public final QuestInfo [] loadQuests(int count) {
		System.out.print("Loading qwests... ");
		QuestInfo quests[] = new QuestInfo[count];
		for (int i=0; i<count; i++)
			quests[i] = loadQuest(String.valueOf(i),"qwests");
		return quests;
	}
}
