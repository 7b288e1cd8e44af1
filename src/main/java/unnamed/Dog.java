/*
 * Dog picks a byte code from the mode it inherits from Cyborg and passes it to tryMove with zero
 * offsets. updateState and finishState choose the code from mode alone, except that finishState,
 * in modes 2, 0 and 3, picks code 0 when the cells at facing and facing << 1 are clear and code 3
 * otherwise. handleInput tests the cells one and two steps along direct before moving there.
 */
package unnamed;

public final class Dog extends Cyborg {

	public Dog() {
		super();
	}

	public Dog(String name) {
		super(name);
	}

	// picks the next state from the current mode
	public final boolean updateState() {

		boolean anim = false;
		// Modes 0 and 3 take code 4 with the true flag. Modes 4 and 5 give code 3, mode 7 gives 8,
		// and mode 8 calls nothing and returns false. Any other mode gives 0.
		if (mode != 0 && mode != 3) {
			if (mode == 4) {
				anim = tryMove(0, 0, (byte) 3, false, false);
			} else if (mode == 5) {
				anim = tryMove(0, 0, (byte) 3, false, false);
			} else if (mode == 3) {
				anim = tryMove(0, 0, (byte) 0, false, false);
			} else if (mode == 7) {
				anim = tryMove(0, 0, (byte) 8, false, false);
			} else if (mode != 8) {
				anim = tryMove(0, 0, (byte) 0, false, false);
			}
		} else {
			anim = tryMove(0, 0, (byte) 4, true, false);
		}

		return anim;
	}

	// moves in the given direction if the way is free, otherwise stops
	public final boolean handleInput(int direct) {

		boolean anim = false;

		// Modes 0 and 6 try to move along direct. Mode 3, and any mode not listed below, calls
		// nothing and leaves anim false.
		if (mode != 0 && mode != 6) {
			if (mode != 3) {
				if (mode == 2) {
					if (!checkCollision(direct, 0) && checkMove(direct, 1, true)
							&& !checkCollision(direct << 1, 0) && checkMove(direct << 1, 1, true)) {
						anim = tryMove(direct, 0, (byte) 2, true, false);
					} else {
						tryMove(0, 0, (byte) 3, false, false);
					}
				} else if (mode == 4) {
					anim = tryMove(0, 0, (byte) 3, false, false);
				} else if (mode == 5) {
					anim = tryMove(0, 0, (byte) 3, true, false);
				} else if (mode == 3) {
					anim = tryMove(0, 0, (byte) 0, false, false);
				} else if (mode == 7) {
					anim = tryMove(0, 0, (byte) 8, false, false);
				} else if (mode == 9) {
					anim = tryMove(0, 0, (byte) 0, true, false);
				}
			}
		} else if (!checkCollision(direct, 0) && !checkCollision(direct << 1, 0)
				&& !checkCollision(direct << 1, 0) && checkMove(direct << 1, 1, true)) {
			anim = tryMove(direct, 0, (byte) 2, true, false);
		} else {
			tryMove(0, 0, (byte) 3, false, false);
		}

		// Any mode other than 1 clears direction to 0.
		if (mode == 1) {
			direction = direct;
		} else {
			direction = 0;
		}
		return anim;
	}

	// ends the current state, checking the way ahead
	public final boolean finishState() {

		boolean anim = false;

		if (mode == 2) {
			if (!checkCollision(facing, 0) && !checkCollision(facing << 1, 0)) {
				anim = tryMove(0, 0, (byte) 0, false, false);
			} else {
				anim = tryMove(0, 0, (byte) 3, false, false);
			}
		} else if (mode == 0) {
			if (!checkCollision(facing, 0) && !checkCollision(facing << 1, 0)) {
				anim = tryMove(0, 0, (byte) 0, false, false);
			} else {
				anim = tryMove(0, 0, (byte) 3, false, false);
			}
		} else if (mode == 3) {
			if (!checkCollision(facing, 0) && !checkCollision(facing << 1, 0)) {
				anim = tryMove(0, 0, (byte) 0, false, false);
			} else {
				anim = tryMove(0, 0, (byte) 3, false, false);
			}
		} else if (mode == 4) {
			anim = tryMove(0, 0, (byte) 3, false, false);
		} else if (mode == 5) {
			anim = tryMove(0, 0, (byte) 3, true, false);
		} else if (mode == 3) {
			anim = tryMove(0, 0, (byte) 0, false, false);
		} else if (mode == 7) {
			anim = tryMove(0, 0, (byte) 8, false, false);
		} else if (mode != 8) {
			anim = tryMove(0, 0, (byte) 0, false, false);
		}
		return anim;
	}
}
