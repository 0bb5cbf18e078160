/*
 * Plays a sprite animation: update advances the frame number value by one step once delay units of
 * Game.gameTime have passed, and draw paints that frame centred on a point. A run either reads a
 * frames list by frameIndex or, when no list is given, steps a counter through a numeric range.
 * playFrames, playCycle and moveTo set up runs through start, and stop ends one.
 */
import javax.microedition.lcdui.Graphics;

public final class Animator {
   public SpriteSheet sprite;
   public int frameWidth;
   public int frameHeight;
   public boolean active;
   private long lastTick;
   public byte[] frames;
   public byte frameCount;
   public byte frameIndex;
   public byte value;
   private boolean looping;
   private boolean reversed;
   private byte startValue;
   private byte minValue;
   private byte maxValue;
   /**
    * Time between steps; -1 makes update do nothing.
    */
   public short delay;
   /**
    * Loop passes still allowed, with -1 meaning unlimited. Each wrap of a looping run lowers a
    * non-negative count, and looping ends at 0 or -1, so a count of 2 gives two passes.
    */
   public byte repeatsLeft;

   public Animator(SpriteSheet sprite) {
      this.sprite = sprite;
      this.frameWidth = this.sprite.frameWidth;
      this.frameHeight = this.sprite.frameHeight;
      this.repeatsLeft = -1;
   }

   /**
    * Does nothing while a run is active, so a running animation must be stopped first, as moveTo
    * does. With debugLevel zero, a non-null frames array starts at its first entry, or at its last
    * when reversed, and the range arguments go unused.
    */
   public final void start(byte[] frames, byte startValue, byte minValue, byte maxValue, byte frameCount, boolean looping, boolean reversed, byte delay) {
      int debugLevel = GameHelper.debugLevel;
      if(!this.active) {
         this.looping = looping;
         this.reversed = reversed;
         this.delay = delay;
         setup: {
            if(frames != null) {
               this.frames = frames;
               if(!this.reversed) {
                  this.frameIndex = 0;
                  if(debugLevel != 0) {
                     this.frameIndex = (byte)(this.frames.length - 1);
                  }
               } else {
                  this.frameIndex = (byte)(this.frames.length - 1);
               }

               this.frameCount = (byte)this.frames.length;
               this.value = this.frames[this.frameIndex];
               if(debugLevel == 0) {
                  break setup;
               }
            }

            this.frames = null;
            this.startValue = startValue;
            this.minValue = minValue;
            this.maxValue = maxValue;
            this.frameCount = frameCount;
            this.value = this.startValue;
            this.frameIndex = 0;
         }

         // Resetting lastTick makes the first step come a full delay after start.
         this.lastTick = Game.gameTime;
         this.active = true;
      }
   }

   public final void playFrames(byte[] frames, boolean looping, boolean reversed, byte delay) {
      this.start(frames, (byte)0, (byte)0, (byte)0, (byte)0, looping, reversed, delay);
   }

   /**
    * Range over all sprite frames: forward from 0 up to frameCount - 1, or reversed from the last
    * frame down to 0.
    */
   public final void playCycle(boolean looping, boolean reversed, byte delay) {
      this.start(null, reversed?(byte)(this.sprite.frameCount - 1):0, (byte)-1, (byte)-1, (byte)this.sprite.frameCount, looping, reversed, delay);
   }

   /**
    * Steps toward target without looping and stops on it. Going forward, frameCount is target + 1:
    * from 3 to 6 the ticks give 4, 5, 6, then 7 is stepped back to 6 and the run stops. Going
    * backward, minValue is target: from 6 to 3, the step to 2 is undone to 3.
    */
   public final void moveTo(byte target, byte delay) {
      if(target != this.value) {
         this.active = false;
         boolean backwards = target - this.value < 0;
         this.start(null, this.value, backwards?target:(byte)-1, (byte)-1, !backwards?(byte)(target + 1):(byte)this.sprite.frameCount, false, backwards, delay);
      }

   }

   public final void stop() {
      this.active = false;
      this.frames = null;
      this.repeatsLeft = -1;
   }

   public final void draw(Graphics graphics, int x, int y) {
      // The frame is set on every draw because the SpriteSheet keeps a single current frame for
      // painting.
      this.sprite.frame = this.value;
      this.sprite.setPosition(x - this.frameWidth / 2, y - this.frameHeight / 2);
      this.sprite.paint(graphics);
   }

   public final void update() {
      int debugLevel = GameHelper.debugLevel;
      if(this.delay != -1) {
         // Takes at most one step per call, however long the gap since the last step.
         if(this.active && Game.gameTime - this.lastTick >= this.delay) {
            this.lastTick = Game.gameTime;
            if(this.frames != null) {
               wrap: {
                  // Past either end of the list the run stops unless it loops. A looping run wraps
                  // from below 0 to the last entry, and from past the end back to 0.
                  if(this.frameIndex >= this.frames.length || this.frameIndex < 0) {
                     if(this.looping && this.repeatsLeft >= 0) {
                        --this.repeatsLeft;
                        if(this.repeatsLeft == 0 || this.repeatsLeft == -1) {
                           this.looping = false;
                        }
                     }

                     if(!this.looping) {
                        this.stop();
                        return;
                     }

                     if(this.frameIndex < 0) {
                        this.frameIndex = (byte)(this.frames.length - 1);
                        if(debugLevel == 0) {
                           break wrap;
                        }
                     }

                     this.frameIndex = 0;
                     if(debugLevel != 0) {
                        this.stop();
                        return;
                     }
                  }
               }

               // start already shows frames[frameIndex], so the first tick repeats that entry
               // before the index moves on.
               this.value = this.frames[this.frameIndex];
               if(this.reversed) {
                  --this.frameIndex;
                  return;
               }

               ++this.frameIndex;
            } else {
               if(this.reversed) {
                  --this.value;
                  if(debugLevel != 0) {
                     ++this.value;
                  }
               } else {
                  ++this.value;
               }

               // With maxValue -1, the run ends when value reaches frameCount going up, or falls
               // below minValue (or below 0 when minValue is -1) going down.
               if(this.maxValue == -1) {
                  if(this.value >= this.frameCount) {
                     if(this.looping && this.repeatsLeft >= 0) {
                        --this.repeatsLeft;
                        if(this.repeatsLeft == 0 || this.repeatsLeft == -1) {
                           this.looping = false;
                        }
                     }

                     if(this.looping) {
                        if(this.minValue != -1) {
                           this.value = this.minValue;
                           return;
                        }

                        this.value = this.startValue;
                        return;
                     }

                     // Stepping back leaves value on the last valid frame, frameCount - 1, when
                     // the run stops.
                     --this.value;
                     this.stop();
                     return;
                  }

                  if(this.value < (this.minValue != -1?this.minValue:0)) {
                     if(this.looping && this.repeatsLeft >= 0) {
                        --this.repeatsLeft;
                        if(this.repeatsLeft == 0 || this.repeatsLeft == -1) {
                           this.looping = false;
                        }
                     }

                     if(this.looping) {
                        this.value = (byte)(this.frameCount - 1);
                        return;
                     }

                     ++this.value;
                     this.stop();
                  }
               } else {
                  // Otherwise value wraps within minValue..maxValue, so with 2..4 a step up from 4
                  // gives 2, and frameIndex counts the steps. After frameCount steps the run
                  // restarts at startValue or stops.
                  clamp: {
                     if(this.value > this.maxValue) {
                        this.value = this.minValue;
                        if(debugLevel == 0) {
                           break clamp;
                        }
                     }

                     if(this.value < this.minValue) {
                        this.value = this.maxValue;
                     }
                  }

                  ++this.frameIndex;
                  if(this.frameIndex >= this.frameCount) {
                     if(this.looping && this.repeatsLeft >= 0) {
                        --this.repeatsLeft;
                        if(this.repeatsLeft == 0 || this.repeatsLeft == -1) {
                           this.looping = false;
                        }
                     }

                     if(this.looping) {
                        this.value = this.startValue;
                        this.frameIndex = 0;
                        return;
                     }

                     this.frameIndex = 0;
                     this.stop();
                  }
               }
            }
         }

      }
   }
}
