/*
 * Plays a short animated effect that rises on screen while it lasts and sets finished once its
 * closing animation stops. The constructor picks the animation, duration and rise speed by kind
 * and registers the effect in Game.particles. Each update then steps a small phase machine driven
 * by the animator's active flag and a tick countdown, and draw lifts the sprite by age/10 pixels.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A short-lived animated effect that drifts upward while it plays and
 * marks itself finished when its animation is done.
 */
public final class Effect extends Sprite {

	public static int count = 0;

	public Animator animator;

	public byte kind;

	public boolean visible;

	public int age;

	public int duration;

	/**
	 * Ticks left in the current phase; -1 means no countdown is running, and a running countdown
	 * stops at 0 instead of going negative.
	 */
	private int countdown;

	private int speed;

	private byte phaseSpeed;

	private static byte[] walkFrames = {4, 5, 6, 7};

	private static byte[] idleFrames = {0, 1, 2, 3, 4};

	public boolean finished;

	private byte phase;

	public Effect(byte kind, SpriteSheet spriteSheet, int duration,
			int x, int y, int velX, int velY) {
		super((byte) -1, (byte) -1, x, y);
		this.kind = kind;
		this.velX = velX;
		this.velY = velY;
		speed = 0;
		countdown = -1;
		switch (this.kind) {
			case 0:
				this.animator = new Animator(spriteSheet);
				this.animator.moveTo((byte) 4, (byte) 2);
				phase = 0;
				// Kind 0 lasts the given duration plus 0 to 24 random ticks, so effects made
				// together do not end in step.
				this.duration = duration + GameHelper.random.nextInt(25);
				speed = 10;
				phaseSpeed = 3;
				break;
			case 1:
				this.animator = new Animator(spriteSheet);
				this.animator.playFrames(idleFrames,
						true, false, (byte) 1);
				phase = 0;
				this.duration = duration;
				countdown = duration;
				speed = 1;
				phaseSpeed = 2;
				break;
		}
		if (Game.particles != null) {
			Game.particles.addElement(this);
			count++;
		}
	}

	public final void update() {
		super.update();
		this.animator.update();
		if (countdown != -1) {
			countdown--;
			if (countdown < 0) {
				countdown = 0;
			}
		}
		if (this.kind == 0) {
			// Kind 0 goes from the opening animation (phase 0) to the looping walk frames for
			// duration ticks (phase 1), then to the closing animation (phase 2), and finishes once
			// that stops; kind 1 loops its idle frames until the countdown ends, then closes the
			// same way.
			if (phase == 0 && !this.animator.active) {
				this.animator.playFrames(walkFrames, true, false,
						this.phaseSpeed);
				phase = 1;
				countdown = duration;
			}
			if (phase == 1 && countdown == 0) {
				this.animator.stop();
				this.animator.moveTo(
						(byte) (this.animator.sprite.frameCount - 1),
							this.phaseSpeed);
				phase = 2;
			}
			if (phase == 2 && !this.animator.active) {
				this.finished = true;
			}
		}
		if (this.kind == 1) {
			if (phase == 0 && countdown == 0) {
				this.animator.stop();
				this.animator.moveTo(
						(byte) (this.animator.sprite.frameCount - 1),
							this.phaseSpeed);
				phase = 1;
			}
			if (phase == 1 && !this.animator.active) {
				this.finished = true;
			}
		}
		this.age += speed;
	}

	public final void draw(Graphics g) {
		this.animator.draw(g, posX / 10 - Game.cameraX, 
				posY / 10 - age / 10 - Game.cameraY);
	}
}
