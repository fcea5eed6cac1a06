/*
 * Base class for a moving, animated actor. It keeps a position in whole pixels and in 1/256 pixel,
 * a velocity that eases toward a target velocity, a collision box tested against the scene's tile
 * collision map, a jump height, an animation cursor and a chase state machine. Each tick
 * updateActor runs the two MapDecoder scripts, steers through updateMovement, eases velocity in
 * stepPosition, clips the step with probePath and hands the actor back to SceneManager once it
 * drifts far off camera. Subclasses supply behavior, pausing, state mapping and animation choice,
 * while updateAi drives changeState and advanceFrame and setAction drive loadFrame. The static
 * scratch fields are shared by every actor.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class GameActor
{
	/**
	 * Directions are numbered clockwise from north in steps of one. Adding 4 and masking with 7
	 * gives the opposite direction, and adding 2 gives a quarter turn clockwise.
	 */
	static final byte  DIR_E     = 2;
	static final byte  DIR_S     = 4;
	static final byte  DIR_W     = 6;
	static final byte  DIR_N     = 0;
	static final byte  DIR_SE    = 3;
	static final byte  DIR_SW    = 5;
	static final byte  DIR_NW    = 7;
	static final byte  DIR_NE    = 1;

	/**
	 * Shared by all actors. When true, turnTowards may pick diagonal facings and updateMovement
	 * drives both axes at once at 3/4 speed. When false, steering keeps to one axis at a time.
	 */
	public static boolean	horizontalFirst = false;

	/**
	 * Bits used here: 0x4 push test, 0x8 tile collision, 0x10 draw layer, 0x20 script condition,
	 * 0x80 steering pending, 0x100 arrived, 0x200 linked, 0x800 reset when the action ends, 0x4000
	 * wall hit. The sign bit chooses whether draw or drawIfOnScreen paints the actor.
	 */
	public		 short		flags;
	/**
	 * The low four bits record which sides blocked the last tile-clipped step: 1 east, 2 west, 4
	 * south, 8 north.
	 */
	private		 byte		colD;
	public static short		baseWidth = 12;
	public static short		baseHeight = 7;
	/**
	 * An inactive actor is reset at the end of its next updateActor and is skipped by the target
	 * search in updateAi.
	 */
	public 	 	 boolean	active;
	/**
	 * Makes updateVisible ask SceneManager for a draw slot instead of testing the frame bounds
	 * against the screen.
	 */
	public 	 	 boolean	useAltCheck;
	public		 boolean	visible;
	/**
	 * The same position in 1/256 pixel, always posX << 8 after setPosX, setPosY or updateActor.
	 * updateActor computes each step from this copy.
	 */
	public		 int		pixelX;
	public		 int		pixelY;
	/**
	 * Whole-pixel position, which is what collision, range, path and drawing code read.
	 */
	public		 int		posX;
	public		 int		posY;
	/**
	 * Velocities are in 1/256 pixel per tick. stepPosition moves velX and velY toward targetVelX
	 * and targetVelY.
	 */
	public		 int		velX;
	public		 int		velY;
	public		 int		targetVelX;
	public		 int		targetVelY;
	/**
	 * Caps steering speed in whole pixels per tick: updateMovement never asks for more than
	 * sightRadius * 256. resetMovement and reset set it to 8.
	 */
	public		 int		sightRadius;
	/**
	 * Steering destination in pixels. Reaching it exactly sets flag 0x100.
	 */
	public		 int		targetX;
	public		 int		targetY;

	/**
	 * Cleared by setTargetAndLock so the actor moves without changing its facing. Every setTarget
	 * turns it back on.
	 */
	private 	 boolean	canTurn = true;
	/**
	 * When true, updateMovement heads for the current path cell (targetPixelX/targetPixelY) rather
	 * than straight for targetX/targetY. reset clears it, so a new actor starts with it off.
	 */
	private 	 boolean	followPath = true;
	/**
	 * Target kept by saveTarget and put back by restoreTarget. headDecoder.saved records whether a
	 * saved copy is held.
	 */
	private		 int 		backupTX;
	private 	 int 		backupTY;
	/**
	 * Stop distances per axis. Inside both of them the actor counts as arrived. Inside only one,
	 * moveState 5 makes the next tick switch axis.
	 */
	private		 short	  	avoidX;
	private		 short	  	avoidY;

	/**
	 * Collision box relative to posX/posY, with both ends inclusive. The default spans 16 by 8
	 * pixels.
	 */
	public 		 short 		boxLeft;
	public 		 short 		boxRight;
	public 		 short 		boxTop;
	public 		 short 		boxBottom;

	/**
	 * Current state of the updateAi machine, as mapped by mapState in changeState.
	 */
	public 		 byte		actionState;
	public 		 byte		variant;
	/**
	 * One of the DIR_ values. Outside reset it changes only through setFacing, which reloads the
	 * animation for the new facing.
	 */
	private		 int		direction;
	public 		 byte		prevState;
	public 		 byte		prevDir;
	public 	     byte       dieType;
	public 		 int		heightOffset;

	/**
	 * jumpOffset is the height in 1/256 pixel and jumpHeight its whole-pixel part. jumpSpeed eases
	 * toward jumpSpeedLimit. jumpPhase is 1 or 2 for rising or falling on the first arc, 3 or 4 on
	 * bounces, and 5 to 10 while counting down after landing, then 0.
	 */
	private		 int		jumpOffset;
	private		 int		jumpHeight;
	private		 int		jumpSpeed;
	private		 int		jumpSpeedLimit;
	private		 byte		jumpPhase = 0;

	/**
	 * The actor overlapping this one in a push. linkTo sets it on both sides together with flag
	 * 0x200.
	 */
	public GameActor		linkedActor;
	/**
	 * Velocity this actor had when the link was made. updateActor reads its sign as the side the
	 * push came from.
	 */
	private		 int 		linkXOffset;
	private 	 int 		linkYOffset;
	public 		 GameActor	leader;

	/**
	 * Both scripts run every tick from updateActor. headDecoder.saved also marks whether a target
	 * backup is held.
	 */
	public MapDecoder 	bodyDecoder;
	public MapDecoder 	headDecoder;

	/**
	 * Passed to SceneManager.enqueueDraw by updateVisible.
	 */
	public 		 short    	collisionGroup 	= 0;
	/**
	 * Collision layer passed to getCollision. Standing on tile value 0x0A or 0x0B switches it to 0
	 * or 1.
	 */
	public 		 byte		z_index = 0;
	public 		 int 		health;
	public 		 int 		maxHealth;
	public		 int		uid = -1;
	public		 String		label = null;
	public		 byte		level = 0;

	/**
	 * objectStates entry an actor activated from the map's spawn table came from (column, row)
	 * and the record index written back when it is released; -1 for actors spawned without one.
	 */
	public		 byte		spawnTileX = -1;
	public		 byte		spawnTileY = -1;
	public		 byte		spawnIndex = -1;

	/**
	 * Monster template the server sent for this actor; read through GameActor references by the
	 * packet handlers.
	 */
	public SpawnPoint targetInfo = null;
	public byte hpPercent = 0;        // health scaled to 0-15

	public byte stateFlags = 0;  // bit0/bit1=locked, bit3=highlighted, bit4=marked
	public int buffBits = 0;
	public int flashTimer = -1;
	public GameActor commander = null;
	public short homeX = 0;
	public short homeY = 0;

	/**
	 * Step per tick when easing velocity toward its target. 5120 is 20 pixels per tick, so a
	 * target below that is reached in a single step.
	 */
	private int 		accY 	= 5120;
	private int 		accX 	= 5120;
	/**
	 * Step per tick when easing jumpSpeed toward jumpSpeedLimit. 512 is 2 pixels per tick, lost
	 * each tick.
	 */
	private int			jumpAccel = 512;
	/**
	 * Axis lock for single-axis steering: 1 east, 2 west, 3 south, 4 north. 0 means choose again,
	 * and 5 means choose the axis not picked by distance.
	 */
	private byte		moveState = 0;
	private byte		slideDir = -1;
	private int			slideDistance = 0;

	/**
	 * Scratch values for hasLineOfSight and the range tests, shared by every actor. distSq keeps
	 * the last squared distance computed by any of them.
	 */
	private		static int	_stepX;
	private		static int	_stepY;
	private		static int	_distSteps;
	private		static int	rayX;
	private		static int	rayY;
	private		static int	subX;
	private		static int	subY;
	private		static int	tileX;
	private		static int	tileY;
	private		static int	distSq;
	private		static byte	signX;
	private		static byte	signY;
	private		static int	deltaX;
	private		static int	deltaY;

	/**
	 * Picture drawn under the animation when hasImage is set. Without a picture, a silhouette in
	 * fallbackColor is drawn instead.
	 */
	private Image   	   		image = null;
	private boolean         	hasImage  = false;
	/**
	 * Static, so setImage with a null picture changes the silhouette color for every actor.
	 */
	private static int 			fallbackColor = 0xFF404048;
	/**
	 * Off-screen buffers for the silhouette. initBuffers creates them on first use.
	 */
	private static Image   		cacheImage;
	private static Graphics 	cacheGraphics;
	private static int[] 		cachePixels;
	private static int[] 		outPixels;

	/**
	 * Frame data for animId. actionId plus a per-direction offset picks the entry in actionData
	 * and frameCounts.
	 */
	public       Animation 	animation;
	public       int 		animId;
	public       int 		actionId;
	/**
	 * The current frame and its duration in ticks, both read by loadFrame from the action's byte
	 * pairs.
	 */
	private		 int 		frameId;
	private		 int 		frameDuration;
	public		 int 		frameIndex;
	public 	   	 int 		frameTimer;
	public boolean      	frameEnd;
	/**
	 * Body and attack rectangles of the current frame as left, top, right, bottom. loadBodyBoxes
	 * mirrors them when drawFlip is set.
	 */
	public	    short[]		body 		= new short[4];
	public		short[] 	attackBox   = new short[4];
	public boolean 	    	drawFlip;
	/**
	 * Scratch rectangle that computeBounds fills when it has to widen the frame's own bounds.
	 */
	public		short[] 	bounds		= new short[4];

	/**
	 * Wander cycle for updateIdle: stage 0 picks a point, 1 walks, 2 waits idleTimer ticks.
	 * idleDir is 0 for horizontal and 1 for vertical.
	 */
	private byte	idleStage = 0;
	private byte	idleTimer = 0;
	private byte	idleDir = 0;
	public short    speedLevel = 3;
	/**
	 * Ticks since the last changeState, counted at the end of updateAi. stateDuration is the limit
	 * that states 3, 5 and 16 compare against.
	 */
	public int      stateTicks = 0;
	public int      stateDuration = 0;
	/**
	 * Countdown before an action is chosen in states 2 and 5. It is refilled from reactionTime
	 * after an action ends.
	 */
	public int		retryCount = 0;
	/**
	 * Point picked by state 4, exactly actionRange from the actor in Manhattan distance before
	 * clamping at 0.
	 */
	public int		roamX = 0;
	public int		roamY = 0;
	/**
	 * The actor being chased. backupTarget takes over when target is cleared, or when it is out of
	 * range during a chase.
	 */
	public GameActor	target = null;
	public GameActor	backupTarget = null;
	/**
	 * actionRange is the chase and notice range in pixels, 7 tiles after reset. silentRange is the
	 * distance for choosing an action, and reactionTime refills retryCount.
	 */
	private short   	actionRange = 0;
	private short   	silentRange = 0;
	private short   	reactionTime = 0;
	/**
	 * Behavior kind for updateAi. A negative value is replaced by the first argument updateAi
	 * receives, and 8 or more makes updateAi return at once.
	 */
	public  byte		role = -1;
	private byte		camp = 0;
	/**
	 * Centre of the current path cell in pixels, the point updateMovement heads for while
	 * followPath is on.
	 */
	public  int			targetPixelX;
	public  int			targetPixelY;
	/**
	 * Head of the path list built by Pathfinder. releasePath hands it back through
	 * Pathfinder.freeNode.
	 */
	public 	Cell 		path = null;

	public GameActor()
	{
		// The decoders must exist before reset, because reset stops them.
		bodyDecoder = new MapDecoder(MapDecoder.BODY);
		headDecoder = new MapDecoder(MapDecoder.HEAD);
		reset();
		setCollisionBoxToDefault();
	}


	public final void setCollisionBoxToDefault()
	{
		boxLeft = -8;
		boxRight = 7;
		boxTop = -4;
		boxBottom = 3;
	}

	public final void setBox(short localX1, short localY1, short localX2, short localY2)
	{
		// The arguments come in left, top, right, bottom order.
		boxLeft = localX1;
		boxRight = localX2;
		boxTop = localY1;
		boxBottom = localY2;
	}

	/**
	 * health stays within 0..maxHealth. For example, with maxHealth 10, health 8 + 5 gives 10 and 8 - 20 gives 0.
	 * A zero amount is ignored.
	 */
	public final void addHealth(int amount)
	{
		if (amount != 0)
		{
			health += amount;
			if (health > 0 && health > maxHealth)
			{
				health = maxHealth;
			}

			if (health < 0)
			{
				health = 0;
			}
		}
	}

	public final void setTargetVelocity(int vx, int vy)
	{
			// Only the goal changes. stepPosition moves the actual velocity toward it over the
			// following ticks.
			targetVelY = vy;
			targetVelX = vx;
	}


	public final void moveInDirection(int speed)
	{
		applyDirectionVelocity(direction, speed);
	}

	public final void applyDirectionVelocity(int dir, int speed)
	{
		// diagonal speed is roughly 3/4 of the straight speed
		short reducedSpeed = (short) ((speed >> 2) * 3);

		// Diagonal components use 3/4 of the speed on each axis. For speed 2048, both are (2048 >>
		// 2) * 3 = 1536. An unknown direction leaves the target velocity unchanged.
		switch (dir)
		{
			case DIR_N:
				setTargetVelocity(0,-speed);
				break;
			case DIR_NE:
				setTargetVelocity(reducedSpeed,-reducedSpeed);
				break;
			case DIR_E:
				setTargetVelocity(speed,0);
				break;
			case DIR_SE:
				setTargetVelocity(reducedSpeed,reducedSpeed);
				break;
			case DIR_S:
				setTargetVelocity(0,speed);
				break;
			case DIR_SW:
				setTargetVelocity(-reducedSpeed,reducedSpeed);
				break;
			case DIR_W:
				setTargetVelocity(-speed,0);
				break;
			case DIR_NW:
				setTargetVelocity(-reducedSpeed,-reducedSpeed);
				break;
			default:
				return;
		}
	}

	public final void moveOpposite(int speed)
	{
		// For example, east 2 becomes west 6, and north-west 7 becomes (7 + 4) & 7 = 3,
		// south-east.
		byte oppoDir = (byte) ((direction + 4) & 7);
		applyDirectionVelocity(oppoDir, speed);
	}


	private void stepPosition()
	{
		// Each velocity moves one acceleration step toward its target and is clamped so it never
		// overshoots. For example, velX 0 toward 2048 with accX 5120 becomes 5120 and is cut back
		// to 2048.
		if (velX > targetVelX)
		{
			velX -= accX;
			if (velX < targetVelX)
			{
				velX = targetVelX;
			}
		}
		else if (velX < targetVelX)
		{
			velX += accX;
			if (velX > targetVelX)
			{
				velX = targetVelX;
			}
		}

		if (velY > targetVelY)
		{
			velY -= accY;
			if (velY < targetVelY)
			{
				velY = targetVelY;
			}
		}
		else if (velY < targetVelY)
		{
			velY += accY;
			if (velY > targetVelY)
			{
				velY = targetVelY;
			}
		}

		// jumpSpeed is eased the same way toward jumpSpeedLimit, which startJump sets to -5120.
		// This pulls a rising jump back down by jumpAccel per tick.
		if (jumpSpeed > jumpSpeedLimit)
		{
			jumpSpeed -= jumpAccel;
			if (jumpSpeed < jumpSpeedLimit)
			{
				jumpSpeed = jumpSpeedLimit;
			}
		}
		else if (jumpSpeed < jumpSpeedLimit)
		{
			jumpSpeed += jumpAccel;
			if (jumpSpeed > jumpSpeedLimit)
			{
				jumpSpeed = jumpSpeedLimit;
			}
		}
	}



	public final void setFacing(int dir)
	{
		// Mode 0 accepts any direction. Mode 1 accepts only east and west, and every other mode
		// only north and south. A rejected or unchanged facing leaves the animation alone.
		if (GameConfig.mode == 0)
		{
			if (direction == dir)
			{
				return;
			}
		}
		else
		{
			if (direction == dir)
			{
				return;
			}

			if (GameConfig.mode == 1)
			{
				if (dir != DIR_W && dir != DIR_E)
				{
					return;
				}
			}
			else
			{
				if (dir != DIR_N && dir != DIR_S)
				{
					return;
				}
			}
		}

		// setAction with immediate set restarts the action from frame 0, so the frame set and
		// mirror flag follow the new facing.
		direction = dir;
		setAction(actionId, true);
	}

	public final int getDirection()
	{
		return direction;
	}

	// returns the action offset for the given direction and sets the mirror flag
	private byte readFrameFlags(int dir)
	{
		byte directionValue = 0;

		drawFlip = false;

		// actionFlags holds one entry each for north, east, south and west: the low two bits are
		// an action offset and bit 2 mirrors the frame. Diagonals use the north or south entry.
		switch (dir)
		{
			case DIR_N:
			case DIR_NE:
			case DIR_NW:
				directionValue = (byte) (animation.actionFlags[0] & 0x03);
				drawFlip = (animation.actionFlags[0] & 0x04) != 0;
				break;
			case DIR_E:
				directionValue = (byte) (animation.actionFlags[1] & 0x03);
				drawFlip = (animation.actionFlags[1] & 0x04) != 0;
				break;
			case DIR_SE:
			case DIR_S:
			case DIR_SW:
				directionValue = (byte) (animation.actionFlags[2] & 0x03);
				drawFlip = (animation.actionFlags[2] & 0x04) != 0;
				break;
			case DIR_W:
				directionValue = (byte) (animation.actionFlags[3] & 0x03);
				drawFlip = (animation.actionFlags[3] & 0x04) != 0;
				break;
			default:
				break;
		}

		return directionValue;
	}


	public final boolean hasValidAnim()
	{
		// The animation counts as valid only when at least one of the north/south entries and at
		// least one of the east/west entries is non-zero.
		if (animation == null)
		{
			return false;
		}
		else if (animation.actionFlags[0] == 0 && animation.actionFlags[2] == 0
				|| animation.actionFlags[1] == 0 && animation.actionFlags[3] == 0)
		{
			return false;
		}

		return true;
	}

	public final void setPosX(int x)
	{
		posX = x;
		// Use this rather than writing posX alone, because updateActor computes each tick's step
		// from pixelX.
		pixelX = posX << 8;
	}

	public final void setPosY(int y)
	{
		posY = y;
		pixelY = posY << 8;
	}


	public final int getScreenX()
	{
		return posX - SceneManager.getCameraX();
	}

	public final int getScreenY()
	{
		return posY - SceneManager.getCameraY();
	}

	public final void faceTowards(GameActor other)
	{
		turnTowards(other.posX, other.posY);
	}

	public final void turnTowards(int x, int y)
	{
		// In mode 0 the direction depends on the slope. A point more than twice as far on one axis
		// picks that axis. In between, the diagonal is picked when horizontalFirst is set,
		// otherwise the larger axis. Example: dX 10, dY -30 gives north because 30 > 20. dX 10, dY
		// -8 gives north-east, or east without horizontalFirst.
		final int dX = x - posX;
		final int dY = y - posY;

		// dX 0 falls into the west half, so in mode 1 a point straight above or below makes the
		// actor face west. Modes other than 0 and 1 never turn here.
		if (dX > 0)
		{
			if (GameConfig.mode == 0)
			{
				if (dY < 0)
				{
					if ((-dY) > (dX << 1))
					{
						setFacing(DIR_N);
					}
					else if (-(dY << 1) < dX)
					{
						setFacing(DIR_E);
					}
					else
					{
						if (horizontalFirst)
						{
							setFacing(DIR_NE);
						}
						else if (dX > (-dY))
						{
							setFacing(DIR_E);
						}
						else
						{
							setFacing(DIR_N);
						}
					}
				}
				else
				{
					if (dY > (dX << 1))
					{
						setFacing(DIR_S);
					}
					else if (dY << 1 < dX)
					{
						setFacing(DIR_E);
					}
					else
					{
						if (horizontalFirst)
						{
							setFacing(DIR_SE);
						}
						else if (dX > dY)
						{
							setFacing(DIR_E);
						}
						else
						{
							setFacing(DIR_S);
						}
					}
				}
			}
			else if (GameConfig.mode == 1)
			{
				setFacing(DIR_E);
			}
			else
			{
				return;
			}
		}
		else
		{
			if (GameConfig.mode == 0)
			{
				if (dY < 0)
				{
					if ((-dY) > -(dX << 1))
					{
						setFacing(DIR_N);
					}
					else if (-(dY << 1) >= -dX)
					{
						if (horizontalFirst)
						{
							setFacing(DIR_NW);
						}
						else if (-dX <= -dY)
						{
							setFacing(DIR_N);
						}
						else
						{
							setFacing(DIR_W);
						}
					}
					else
					{
						setFacing(DIR_W);
					}
				}
				else
				{
					if (dY > -dX << 1)
					{
						setFacing(DIR_S);
					}
					else if (dY << 1 >= -dX)
					{
						if (horizontalFirst)
						{
							setFacing(DIR_SW);
						}
						else if (-dX <= dY)
						{
							setFacing(DIR_S);
						}
						else
						{
							setFacing(DIR_W);
						}
					}
					else
					{
						setFacing(DIR_W);
					}
				}
			}
			else if (GameConfig.mode == 1)
			{
				setFacing(DIR_W);
			}
			else
			{
				return;
			}
		}
	}

	public final void turnBy(byte turnAngle)
	{
		// turnAngle counts quarter turns: 1 clockwise, -1 counter-clockwise, 2 reversed. For 1, an
		// east velocity (x, 0) becomes (0, x), south. Any other value turns the facing but leaves
		// both velocities unchanged.
		setFacing((direction + (turnAngle << 1)) & 7);

		// The old x parts are kept because each case overwrites them before the y parts are
		// computed.
		int targetVelXX = targetVelX, velXX = velX;
		switch (turnAngle)
		{
			case -1:
				targetVelX = targetVelY;
				targetVelY = -targetVelXX;
				velX = velY;
				velY = -velXX;
				break;
			case 1:
				targetVelX = -targetVelY;
				targetVelY = targetVelXX;
				velX = -velY;
				velY = velXX;
				break;
			case 2:
				targetVelX = -targetVelX;
				targetVelY = -targetVelY;
				velX = -velX;
				velY = -velY;
				break;
			default:
				break;
		}
	}

	private void updateMovement()
	{
		// Builds this tick's velocity toward the path cell or toward targetX/targetY. Beyond
		// sightRadius pixels on an axis, the target speed is capped and stepPosition eases toward
		// it. Within sightRadius, the exact remaining distance becomes both the target and the
		// current velocity, so the actor lands on the point this tick. Example: sightRadius 8 with
		// 5 pixels left gives 1280, exactly 5 pixels.
		int targetVX;
		int targetVY;
		int curVX = velX;
		int curVY = velY;
		int dX0;
		int dY0;

		if (followPath)
		{
			// Standing on the cell centre asks Pathfinder to advance this actor along its path
			// before the distances are measured.
			if (posX == targetPixelX
					&& posY == targetPixelY)
			{
				Pathfinder.stepAlongPath(this);
			}

			// Absolute distances per axis, used for the axis choice and the avoidance test further
			// down.
			dX0 = posX - targetPixelX;
			if (dX0 < 0)
			{
				dX0 = -dX0;
			}

			dY0 = posY - targetPixelY;
			if (dY0 < 0)
			{
				dY0 = -dY0;
			}

			if (posX > targetPixelX)
			{
				if (posX - targetPixelX > sightRadius)
				{
					targetVX = -sightRadius * 256;
				}
				else
				{
					targetVX = (targetPixelX - posX) * 256;
					curVX = targetVX;
				}

			}
			else if (posX < targetPixelX)
			{
				if (targetPixelX - posX > sightRadius)
				{
					targetVX = sightRadius * 256;
				}
				else
				{
					targetVX = (targetPixelX - posX) * 256;
					curVX = targetVX;
				}
			}
			else
			{
				targetVX = 0;
				curVX = 0;
			}

			if (posY > targetPixelY)
			{
				if (posY - targetPixelY > sightRadius)
				{
					targetVY = -sightRadius * 256;
				}
				else
				{
					targetVY = (targetPixelY - posY) * 256;
					curVY = targetVY;
				}
			}
			else if (posY < targetPixelY)
			{
				if (targetPixelY - posY > sightRadius)
				{
					targetVY = sightRadius * 256;
				}
				else
				{
					targetVY = (targetPixelY - posY) * 256;
					curVY = targetVY;
				}
			}
			else
			{
				targetVY = 0;
				curVY = 0;
			}
		}
		else
		{
			// Direct steering toward targetX/targetY, with the same cap as the path branch. Only
			// this branch applies the axis rules below.
			dX0 = posX - targetX;
			if (dX0 < 0)
			{
				dX0 = -dX0;
			}

			dY0 = posY - targetY;
			if (dY0 < 0)
			{
				dY0 = -dY0;
			}

			if (posX > targetX)
			{
				if (posX - targetX > sightRadius)
				{
					targetVX = -sightRadius * 256;
				}
				else
				{
					targetVX = (targetX - posX) * 256;
					curVX = targetVX;
				}

			}
			else if (posX < targetX)
			{
				if (targetX - posX > sightRadius)
				{
					targetVX = sightRadius * 256;
				}
				else
				{
					targetVX = (targetX - posX) * 256;
					curVX = targetVX;
				}
			}
			else
			{
				targetVX = 0;
				curVX = 0;
			}

			if (posY > targetY)
			{
				if (posY - targetY > sightRadius)
				{
					targetVY = -sightRadius * 256;
				}
				else
				{
					targetVY = (targetY - posY) * 256;
					curVY = targetVY;
				}
			}
			else if (posY < targetY)
			{
				if (targetY - posY > sightRadius)
				{
					targetVY = sightRadius * 256;
				}
				else
				{
					targetVY = (targetY - posY) * 256;
					curVY = targetVY;
				}
			}
			else
			{
				targetVY = 0;
				curVY = 0;
			}

			// With both axes still to cover, horizontalFirst scales both velocities by 3/4.
			// Otherwise one axis is zeroed according to moveState.
			if (targetVX != 0
					&& targetVY != 0)
			{
				if (horizontalFirst)
				{
					targetVX = (targetVX >> 2) * 3;
					targetVY = (targetVY >> 2) * 3;
					curVX = (curVX >> 2) * 3;
					curVY = (curVY >> 2) * 3;
				}
				else
				{
					// without diagonals, keep moving along the axis chosen before
					if (moveState == 1)
					{
						if (targetVX > 0)
						{
							if (canTurn)
							{
								setFacing(DIR_E);
							}
							curVY = 0;
							targetVY = 0;
						}
						else
						{
							moveState = 0;
						}
					}
					else if (moveState == 2)
					{
						if (targetVX < 0)
						{
							if (canTurn)
							{
								setFacing(DIR_W);
							}
							curVY = 0;
							targetVY = 0;
						}
						else
						{
							moveState = 0;
						}
					}
					else if (moveState == 3)
					{
						if (targetVY > 0)
						{
							if (canTurn)
							{
								setFacing(DIR_S);
							}
							curVX = 0;
							targetVX = 0;
						}
						else
						{
							moveState = 0;
						}
					}
					else if (moveState == 4)
					{
						if (targetVY < 0)
						{
							if (canTurn)
							{
								setFacing(DIR_N);
							}
							curVX = 0;
							targetVX = 0;
						}
						else
						{
							moveState = 0;
						}
					}

					// A fresh choice takes the axis with the larger remaining distance, and a tie
					// goes vertical. moveState 5 takes the other axis instead. Example: 30 pixels
					// across and 10 down picks horizontal, but after moveState 5 it moves
					// vertically.
					if (moveState == 0
							|| moveState == 5)
					{
						int mainDir = dX0 > dY0 ? 1 : 0;

						if (moveState == 5)
						{
							mainDir = mainDir == 0 ? 1 : 0;
							moveState = 0;
						}

						if (mainDir != 0)
						{
							targetVY = 0;
							curVY = 0;
							if (targetVX < 0)
							{
								if (canTurn)
								{
									setFacing(DIR_W);
								}
								moveState = 2;
							}
							else if (targetVX > 0)
							{
								if (canTurn)
								{
									setFacing(DIR_E);
								}
								moveState = 1;
							}

						}
						else
						{
							targetVX = 0;
							curVX = 0;
							if (targetVY < 0)
							{
								if (canTurn)
								{
									setFacing(DIR_N);
								}
								moveState = 4;
							}
							else if (targetVY > 0)
							{
								if (canTurn)
								{
									setFacing(DIR_S);
								}
								moveState = 3;
							}
						}
					}
				}
			}
		}

		// Both the goal and the current velocity are replaced. When the current velocity was set
		// directly above, stepPosition has nothing left to ease.
		targetVelX = targetVX;
		targetVelY = targetVY;
		velX = curVX;
		velY = curVY;

		// Arrival is always tested against targetX/targetY. It raises 0x100 and drops 0x80, so
		// updateActor stops calling this method until a new target is set.
		if (posX == targetX
				&& posY == targetY)
		{
			flags |= 0x100;
			flags &= ~0x80;
			moveState = 0;
			return;
		}

		// Without avoidance distances the facing follows the steering. In the single-axis case the
		// vertical test runs last, so it wins whenever both velocities are non-zero.
		if (avoidX <= 0
				&& avoidY <= 0)
		{
			if (horizontalFirst)
			{
				if (canTurn)
				{
					turnTowards(targetX, targetY);
				}
			}
			else
			{
				if (canTurn)
				{
					if (targetVX < 0)
					{
						setFacing(DIR_W);
					}
					else if (targetVX > 0)
					{
						setFacing(DIR_E);
					}

					if (targetVY < 0)
					{
						setFacing(DIR_N);
					}
					else if (targetVY > 0)
					{
						setFacing(DIR_S);
					}
				}
			}
		}
		else if (dX0 <= avoidX
				|| dY0 <= avoidY)
		{
			// Avoidance distances are in use here. Inside both counts as arrival. Inside only one
			// sets moveState 5, so the next tick switches axis.
			if (dX0 <= avoidX && dY0 <= avoidY)
			{
				flags |= 0x100;
				flags &= ~0x80;
				moveState = 0;
				return;
			}

			moveState = 5;
		}
	}

	public final void saveTarget()
	{
		// Only the first save is kept until restoreTarget runs. A pending move is cancelled and
		// the target velocity set to zero.
		if (!headDecoder.saved)
		{
			headDecoder.saved = true;
			this.backupTX = targetX;
			this.backupTY = targetY;
			if ((flags & 0x80) != 0)
			{
				flags &= ~0x80;
				moveInDirection(0);
			}
		}
	}

	public final void restoreTarget()
	{
		if (headDecoder.saved)
		{
			headDecoder.saved = false;
			targetX = this.backupTX;
			targetY = this.backupTY;
		}
	}

	public final void setTarget(int targetX, int targetY)
	{
		// Starts a fresh move: both velocities stop, flag 0x80 makes updateActor steer again,
		// turning is re-enabled and the avoidance distances are cleared. Flag 0x100 is left as it
		// was, so callers that wait on it clear it themselves, as pickWander does.
		targetVelX = 0;
		targetVelY = 0;
		velX = 0;
		velY = 0;
		this.targetX = targetX;
		this.targetY = targetY;
		flags |= 0x80;
		canTurn = true;
		avoidX = 0;
		avoidY = 0;
	}

	public final void setTargetAndLock(int x, int y, boolean turnAllowed)
	{
		setTarget(x,y);
		canTurn = turnAllowed;
	}

	public final void setActive(boolean active)
	{
		// Switches path following. Switching it on drops any old path and asks Pathfinder for a
		// new one.
		followPath = active;
		if (followPath)
		{
			clearPath();
			setPathTo(targetX, targetY);
		}
	}

	public final void setAvoidance(int x, int y)
	{
		avoidX = (short) x;
		avoidY = (short) y;
	}

	public final void resetMovement()
	{
		// Unlike setTarget, this also clears arrival and the axis lock, and sets the speed cap
		// back to 8 pixels per tick.
		targetVelX = 0;
		targetVelY = 0;
		velX = 0;
		velY = 0;
		flags &= ~0x100;
		flags &= ~0x80;

		moveState = 0;
		avoidX = 0;
		avoidY = 0;
		sightRadius = 8;
	}


	public final boolean hasPendingTarget()
	{
		if ((flags & 0x80) != 0)
		{
			return true;
		}

		return false;
	}

	public final boolean isAtTarget()
	{
		if ((flags & 0x100) != 0)
		{
			return true;
		}

		return false;
	}

	public final void clearArrived()
	{
		if ((flags & 0x100) != 0)
		{
			flags &= ~0x100;
		}
	}

	public abstract void updateBehavior();

	// returns how far the collision box can move in the given direction before hitting a wall
	private int probePath(int dir, int distance)
	{
		// Direction -1 stands for no movement and allows nothing.
		if (dir == -1)
		{
			return 0;
		}

		// Besides its result, probePath leaves slideDir and slideDistance for updateActor.
		// slideDir -1 means no slide. Every call resets them, so the caller must read them before
		// the next probe.
		slideDir = -1;
		slideDistance = 0;

		// Each straight case first checks the box's two leading corners in the tile the edge is in
		// now. It then walks tile by tile up to the tile the edge would reach and returns the
		// distance to the first block. Cell 1 blocks the whole tile. Cells 2 to 5 block along a
		// diagonal edge that shifts with the corner's offset inside the tile.
		final int tile = GameConfig.tileSize;
		int result = 0;

		switch (dir)
		{
			case DIR_N:
			{
				// Corners of the top edge, their tile columns and their offsets inside those
				// tiles. rowEdge is the first pixel below the current row.
				int left = posX + boxLeft;
				int right = posX + boxRight;
				int top = posY + boxTop;
				int leftTile = left / tile;
				int rightTile = right / tile;
				int leftOffset = left - leftTile * tile;
				int rightOffset = right - rightTile * tile;
				int row = top / tile;
				int rowEdge = (row + 1) * tile;
				int newTop = top - distance;
				int lastRow = newTop / tile;

				// A move past the top of the map is refused outright.
				if (newTop < 0)
				{
					return 0;
				}

				int leftCell = SceneManager.getCollision(z_index, leftTile, row);
				int rightCell = SceneManager.getCollision(z_index, rightTile, row);
				result = distance;

				// A solid tile already under a corner blocks all movement this way.
				if (leftCell == 1)
				{
					return 0;
				}
				if (leftCell == 2)
				{
					// This works out to rowEdge - leftOffset. Example: tile 16, top 46 (row 2,
					// rowEdge 48) and leftOffset 5 give 43. A distance of 5 would reach 41, so the
					// step is cut to 3.
					int slopeEdge = rowEdge - (tile - (tile - leftOffset));
					if (top <= slopeEdge)
					{
						slideDir = 1;
						return 0;
					}
					if (newTop <= slopeEdge)
					{
						return top - slopeEdge;
					}
				}

				if (rightCell == 1)
				{
					return 0;
				}
				if (rightCell == 4)
				{
					int slopeEdge = rowEdge - (tile - rightOffset);
					if (top <= slopeEdge)
					{
						slideDir = 7;
						return 0;
					}
					if (newTop <= slopeEdge)
					{
						return top - slopeEdge;
					}
				}

				// The scan goes from the next row up to the row the new top lands in. rowEdge
				// stays the first pixel below the scanned row, so top - rowEdge brings the top
				// flush against a solid row.
				if (row != lastRow)
				{
					while (--row >= lastRow)
					{
						leftCell = SceneManager.getCollision(z_index, leftTile, row);
						rightCell = SceneManager.getCollision(z_index, rightTile, row);
						rowEdge -= tile;

						if (leftCell == 1)
						{
							result = top - rowEdge;
							// A flush hit on one corner only, with the other corner free, asks
							// updateActor to slide sideways around the tile edge.
							if (result == 0 && rightCell != 1)
							{
								slideDir = 2;
								// slideDistance is how far east the box must shift for its left
								// corner to leave the blocked column. Example: tile 16, left 37
								// gives 48 - 37 = 11. If the next column is solid too, the
								// distance is unbounded.
								if (SceneManager.getCollision(z_index, leftTile + 1, row) != 1)
								{
									slideDistance = (leftTile + 1) * tile - left;
								}
								else
								{
									slideDistance = Integer.MAX_VALUE;
								}
							}
							return result;
						}
						if (leftCell == 2)
						{
							// slope equals leftOffset here. Zero means the corner sits on the
							// tile's left edge, so the tile acts as a full wall.
							int slope = tile - (tile - leftOffset);
							if (slope == 0)
							{
								result = top - rowEdge;
								if (result == 0)
								{
									slideDir = 1;
								}
								return result;
							}
							int slopeEdge = rowEdge - slope;
							if (newTop <= slopeEdge)
							{
								return top - slopeEdge;
							}
						}
						if (rightCell == 1)
						{
							result = top - rowEdge;
							if (result == 0 && leftCell != 1)
							{
								slideDir = 6;
								if (SceneManager.getCollision(z_index, rightTile - 1, row) != 1)
								{
									// This is right - rightTile * tile + 1, the shift west that
									// takes the right corner out of the blocked column. Example:
									// tile 16, right 50 gives 3.
									slideDistance = right - (rightTile - 1 + 1) * tile + 1;
								}
								else
								{
									slideDistance = Integer.MAX_VALUE;
								}
							}
							return result;
						}
						if (rightCell == 4)
						{
							int slope = tile - rightOffset;
							if (slope == 0)
							{
								result = top - rowEdge;
								if (result == 0)
								{
									slideDir = 7;
								}
								return result;
							}
							int slopeEdge = rowEdge - slope;
							if (newTop <= slopeEdge)
							{
								return top - slopeEdge;
							}
						}
					}
				}
				return result;
			}

			case DIR_NE:
			{
				// The diagonal cases test only the tile the leading corner would end in. If it is
				// solid, a solid neighbour on an axis limits the step, and the vertical limit
				// takes priority. If only the corner tile is solid, the full distance is returned.
				// The caller uses the single result for both axes.
				int right = posX + boxRight;
				int top = posY + boxTop;
				int rightTile = right / tile;
				int topRow = top / tile;
				int newRight = right + distance;
				int newTop = top - distance;
				int newCol = newRight / tile;
				int newRow = newTop / tile;
				int colEdge = newCol * tile;
				int rowEdge = (newRow + 1) * tile;

				int cell = SceneManager.getCollision(z_index, newCol, newRow);
				result = distance;
				if (cell == 1)
				{
					if (SceneManager.getCollision(z_index, newCol, topRow) == 1)
					{
						result = colEdge - right - 1;
					}
					if (SceneManager.getCollision(z_index, rightTile, newRow) == 1)
					{
						return top - rowEdge;
					}
				}
				return result;
			}

			case DIR_E:
			{
				// This mirrors the north case along x. colEdge is the left edge of the scanned
				// column, so colEdge - right - 1 stops the box flush. Example: right 40 with a
				// wall at column 3 (tile 16) gives 48 - 40 - 1 = 7.
				int top = posY + boxTop;
				int bottom = posY + boxBottom;
				int right = posX + boxRight;
				int topRow = top / tile;
				int bottomRow = bottom / tile;
				int topOffset = top - topRow * tile;
				int bottomOffset = bottom - bottomRow * tile;
				int col = right / tile;
				int colEdge = col * tile;
				int newRight = right + distance;
				int lastCol = newRight / tile;

				if (lastCol >= SceneManager.mapWidthTiles)
				{
					return 0;
				}

				int topCell = SceneManager.getCollision(z_index, col, topRow);
				int bottomCell = SceneManager.getCollision(z_index, col, bottomRow);
				result = distance;

				if (topCell == 1)
				{
					return 0;
				}
				if (topCell == 4)
				{
					// This works out to colEdge + topOffset, so the blocking edge moves right as
					// the top corner sits lower in the tile.
					int slopeEdge = colEdge + (tile - (tile - topOffset));
					if (right >= slopeEdge)
					{
						slideDir = 3;
						return 0;
					}
					if (newRight >= slopeEdge)
					{
						return slopeEdge - right;
					}
				}

				if (bottomCell == 1)
				{
					return 0;
				}
				if (bottomCell == 3)
				{
					// The edge sits tile - bottomOffset - 1 pixels into the column. Example: tile
					// 16, bottomOffset 3 gives 12.
					int slope = tile - bottomOffset;
					slope--;
					int slopeEdge = colEdge + slope;
					if (right >= slopeEdge)
					{
						slideDir = 1;
						return 0;
					}
					if (newRight >= slopeEdge)
					{
						return slopeEdge - right;
					}
				}

				if (col != lastCol)
				{
					while (++col <= lastCol)
					{
						topCell = SceneManager.getCollision(z_index, col, topRow);
						bottomCell = SceneManager.getCollision(z_index, col, bottomRow);
						colEdge += tile;

						if (topCell == 1)
						{
							result = colEdge - right - 1;
							if (result == 0 && bottomCell != 1)
							{
								slideDir = 4;
								if (SceneManager.getCollision(z_index, col, topRow + 1) != 1)
								{
									slideDistance = (topRow + 1) * tile - top;
								}
								else
								{
									slideDistance = Integer.MAX_VALUE;
								}
							}
							return result;
						}
						if (topCell == 4)
						{
							int slope = tile - (tile - topOffset);
							if (slope == 0)
							{
								result = colEdge - right - 1;
								if (result == 0)
								{
									slideDir = 3;
								}
								return result;
							}
							int slopeEdge = colEdge + slope;
							if (newRight >= slopeEdge)
							{
								return slopeEdge - right;
							}
						}
						if (bottomCell == 1)
						{
							result = colEdge - right - 1;
							if (result == 0 && topCell != 1)
							{
								slideDir = 0;
								if (SceneManager.getCollision(z_index, col, bottomRow - 1) != 1)
								{
									slideDistance = bottom - (bottomRow - 1 + 1) * tile + 1;
								}
								else
								{
									slideDistance = Integer.MAX_VALUE;
								}
							}
							return result;
						}
						if (bottomCell == 3)
						{
							int slope = tile - bottomOffset;
							if (--slope == 0)
							{
								result = colEdge - right - 1;
								if (result == 0)
								{
									slideDir = 1;
								}
								return result;
							}
							int slopeEdge = colEdge + slope;
							if (newRight >= slopeEdge)
							{
								return slopeEdge - right;
							}
						}
					}
				}
				return result;
			}

			case DIR_SE:
			{
				int right = posX + boxRight;
				int bottom = posY + boxBottom;
				int rightTile = right / tile;
				int bottomRow = bottom / tile;
				int newX = right + distance;
				int newBottom = bottom + distance;
				int newCol = newX / tile;
				int newRow = newBottom / tile;
				int colEdge = newCol * tile;
				int rowEdge = newRow * tile;

				int cell = SceneManager.getCollision(z_index, newCol, newRow);
				result = distance;
				if (cell == 1)
				{
					if (SceneManager.getCollision(z_index, newCol, bottomRow) == 1)
					{
						result = colEdge - right - 1;
					}
					if (SceneManager.getCollision(z_index, rightTile, newRow) == 1)
					{
						return rowEdge - bottom - 1;
					}
				}
				return result;
			}

			case DIR_S:
			{
				// Downward scan. rowEdge is the top of the scanned row, so rowEdge - bottom - 1
				// brings the bottom edge flush. A move past the map's last row is refused.
				int left = posX + boxLeft;
				int right = posX + boxRight;
				int bottom = posY + boxBottom;
				int leftTile = left / tile;
				int rightTile = right / tile;
				int leftOffset = left - leftTile * tile;
				int rightOffset = right - rightTile * tile;
				int row = bottom / tile;
				int rowEdge = row * tile;
				int newBottom = bottom + distance;
				int lastRow = newBottom / tile;

				if (lastRow >= SceneManager.mapHeightTiles)
				{
					return 0;
				}

				int leftCell = SceneManager.getCollision(z_index, leftTile, row);
				int rightCell = SceneManager.getCollision(z_index, rightTile, row);
				result = distance;

				if (leftCell == 1)
				{
					return 0;
				}
				if (leftCell == 5)
				{
					int slopeEdge = rowEdge + (tile - (tile - leftOffset));
					if (bottom >= slopeEdge)
					{
						slideDir = 3;
						return 0;
					}
					if (newBottom >= slopeEdge)
					{
						return slopeEdge - bottom;
					}
				}

				if (rightCell == 1)
				{
					return 0;
				}
				if (rightCell == 3)
				{
					int slope = tile - rightOffset;
					slope--;
					int slopeEdge = rowEdge + slope;
					if (bottom >= slopeEdge)
					{
						slideDir = 5;
						return 0;
					}
					if (newBottom >= slopeEdge)
					{
						return slopeEdge - bottom;
					}
				}

				if (row != lastRow)
				{
					while (++row <= lastRow)
					{
						leftCell = SceneManager.getCollision(z_index, leftTile, row);
						rightCell = SceneManager.getCollision(z_index, rightTile, row);
						rowEdge += tile;

						if (leftCell == 1)
						{
							result = rowEdge - bottom - 1;
							if (result == 0 && rightCell != 1)
							{
								slideDir = 2;
								if (SceneManager.getCollision(z_index, leftTile + 1, row) != 1)
								{
									slideDistance = (leftTile + 1) * tile - left;
								}
								else
								{
									slideDistance = Integer.MAX_VALUE;
								}
							}
							return result;
						}
						if (leftCell == 5)
						{
							int slope = tile - (tile - leftOffset);
							if (slope == 0)
							{
								result = rowEdge - bottom - 1;
								if (result == 0)
								{
									slideDir = 3;
								}
								return result;
							}
							int slopeEdge = rowEdge + slope;
							if (newBottom >= slopeEdge)
							{
								return slopeEdge - bottom;
							}
						}
						if (rightCell == 1)
						{
							result = rowEdge - bottom - 1;
							if (result == 0 && leftCell != 1)
							{
								slideDir = 6;
								if (SceneManager.getCollision(z_index, rightTile - 1, row) != 1)
								{
									slideDistance = right - (rightTile - 1 + 1) * tile + 1;
								}
								else
								{
									slideDistance = Integer.MAX_VALUE;
								}
							}
							return result;
						}
						if (rightCell == 3)
						{
							int slope = tile - rightOffset;
							if (--slope == 0)
							{
								result = rowEdge - bottom - 1;
								if (result == 0)
								{
									slideDir = 5;
								}
								return result;
							}
							int slopeEdge = rowEdge + slope;
							if (newBottom >= slopeEdge)
							{
								return slopeEdge - bottom;
							}
						}
					}
				}
				return result;
			}

			case DIR_SW:
			{
				int left = posX + boxLeft;
				int bottom = posY + boxBottom;
				int leftTile = left / tile;
				int bottomRow = bottom / tile;
				int newLeft = left - distance;
				int newBottom = bottom + distance;
				int newCol = newLeft / tile;
				int newRow = newBottom / tile;
				int colEdge = (newCol + 1) * tile;
				int rowEdge = newRow * tile;

				int cell = SceneManager.getCollision(z_index, newCol, newRow);
				result = distance;
				if (cell == 1)
				{
					if (SceneManager.getCollision(z_index, newCol, bottomRow) == 1)
					{
						result = left - colEdge;
					}
					if (SceneManager.getCollision(z_index, leftTile, newRow) == 1)
					{
						return rowEdge - bottom - 1;
					}
				}
				return result;
			}

			case DIR_W:
			{
				// Leftward scan. colEdge is the first pixel right of the scanned column, so left -
				// colEdge brings the left edge flush. Example: left 40 with a wall in column 1
				// (tile 16) gives 40 - 32 = 8.
				int top = posY + boxTop;
				int bottom = posY + boxBottom;
				int left = posX + boxLeft;
				int topRow = top / tile;
				int bottomRow = bottom / tile;
				int topOffset = top - topRow * tile;
				int bottomOffset = bottom - bottomRow * tile;
				int col = left / tile;
				int colEdge = (col + 1) * tile;
				int newLeft = left - distance;
				int lastCol = newLeft / tile;

				// A move past the left edge of the map is refused outright.
				if (newLeft < 0)
				{
					return 0;
				}

				int topCell = SceneManager.getCollision(z_index, col, topRow);
				int bottomCell = SceneManager.getCollision(z_index, col, bottomRow);
				result = distance;

				if (topCell == 1)
				{
					return 0;
				}
				if (topCell == 2)
				{
					int slopeEdge = colEdge - (tile - (tile - topOffset));
					if (left <= slopeEdge)
					{
						slideDir = 5;
						return 0;
					}
					if (newLeft <= slopeEdge)
					{
						return left - slopeEdge;
					}
				}

				if (bottomCell == 1)
				{
					return 0;
				}
				if (bottomCell == 5)
				{
					int slopeEdge = colEdge - (tile - bottomOffset);
					if (left <= slopeEdge)
					{
						slideDir = 7;
						return 0;
					}
					if (newLeft <= slopeEdge)
					{
						return left - slopeEdge;
					}
				}

				if (col != lastCol)
				{
					while (--col >= lastCol)
					{
						topCell = SceneManager.getCollision(z_index, col, topRow);
						bottomCell = SceneManager.getCollision(z_index, col, bottomRow);
						colEdge -= tile;

						if (topCell == 1)
						{
							result = left - colEdge;
							if (result == 0 && bottomCell != 1)
							{
								slideDir = 4;
								if (SceneManager.getCollision(z_index, col, topRow + 1) != 1)
								{
									slideDistance = (topRow + 1) * tile - top;
								}
								else
								{
									slideDistance = Integer.MAX_VALUE;
								}
							}
							return result;
						}
						if (topCell == 2)
						{
							int slope = tile - (tile - topOffset);
							if (slope == 0)
							{
								result = left - colEdge;
								if (result == 0)
								{
									slideDir = 5;
								}
								return result;
							}
							int slopeEdge = colEdge - slope;
							if (newLeft <= slopeEdge)
							{
								return left - slopeEdge;
							}
						}
						if (bottomCell == 1)
						{
							result = left - colEdge;
							if (result == 0 && topCell != 1)
							{
								slideDir = 0;
								if (SceneManager.getCollision(z_index, col, bottomRow - 1) != 1)
								{
									slideDistance = bottom - (bottomRow - 1 + 1) * tile + 1;
								}
								else
								{
									slideDistance = Integer.MAX_VALUE;
								}
							}
							return result;
						}
						if (bottomCell == 5)
						{
							int slope = tile - bottomOffset;
							if (slope == 0)
							{
								result = left - colEdge;
								if (result == 0)
								{
									slideDir = 7;
								}
								return result;
							}
							int slopeEdge = colEdge - slope;
							if (newLeft <= slopeEdge)
							{
								return left - slopeEdge;
							}
						}
					}
				}
				return result;
			}

			case DIR_NW:
			{
				int left = posX + boxLeft;
				int top = posY + boxTop;
				int leftTile = left / tile;
				int topRow = top / tile;
				int newLeft = left - distance;
				int newTop = top - distance;
				int newCol = newLeft / tile;
				int newRow = newTop / tile;
				int colEdge = (newCol + 1) * tile;
				int rowEdge = (newRow + 1) * tile;

				int cell = SceneManager.getCollision(z_index, newCol, newRow);
				result = distance;
				if (cell == 1)
				{
					if (SceneManager.getCollision(z_index, newCol, topRow) == 1)
					{
						result = left - colEdge;
					}
					if (SceneManager.getCollision(z_index, leftTile, newRow) == 1)
					{
						return top - rowEdge;
					}
				}
				return result;
			}

			default:
				return result;
		}
	}


	public void updateActor()
	{
		if (isPaused())
		{
			return;
		}

		// Each tick, a visible, active actor other than the player with flag 0x4 is tested for
		// overlap with the player.
		boolean canPush = (this != SceneManager.playerObject)
				&& (active)
				&& (visible)
				&& ((flags & 0x4) != 0);

		if (canPush)
		{
			linkTo(posX, posY, SceneManager.playerObject);

			// While they overlap, the player is placed against this box on the side it came from.
			// A player moving west (link offset below 0) gets its left edge set to this box's
			// right edge.
			if ((flags & 0x200) != 0)
			{
				if (linkedActor.linkXOffset < 0)
				{
					linkedActor.posX = posX + boxRight - linkedActor.boxLeft;
				}
				else if (linkedActor.linkXOffset > 0)
				{
					linkedActor.posX = posX + boxLeft - linkedActor.boxRight;
				}

				if (linkedActor.linkYOffset < 0)
				{
					linkedActor.posY = posY + boxBottom - linkedActor.boxTop;
				}
				else if (linkedActor.linkYOffset > 0)
				{
					linkedActor.posY = posY + boxTop - linkedActor.boxBottom;
				}

				linkedActor.pixelX = linkedActor.posX << 8;
				linkedActor.pixelY = linkedActor.posY << 8;

			}
		}

		// The scripts run before the active check, so if the actor is no longer active after them,
		// it is reset on this same tick.
		bodyDecoder.execute(this);
		headDecoder.execute(this);

		if (!active)
		{
			reset();
			return;
		}

		if ((flags & 0x80) != 0)
		{
			updateMovement();
		}

		stepPosition();

		// Positions are kept twice: posX/posY in whole pixels and pixelX/pixelY in 1/256 pixel
		// (pixel << 8). Velocities use the 1/256 unit, so velX 512 is 2 pixels per tick.
		int newFixedX = pixelX + velX;
		int newFixedY = pixelY + velY;

		// Only the whole-pixel part of this tick's step is used. For example, pixelX 2560 (pixel
		// 10) plus velX 640 gives 3200; 3200 >> 8 is 12, so diffX is 2.
		int diffX = (newFixedX >> 8) - posX;
		int diffY = (newFixedY >> 8) - posY;

		int moveX = diffX;
		int moveY = diffY;

		int probeDistance = 0;

		// While linked, any step toward the player's side is cancelled. If the player had no
		// velocity on either axis when linked, this actor cannot move at all.
		if (canPush && (flags & 0x4) != 0 && (flags & 0x200) != 0)
		{
			if (linkedActor.linkXOffset < 0 ? diffX > 0 : linkedActor.linkXOffset > 0 && diffX < 0)
			{
				diffX = 0;
				moveX = 0;
			}

			if (linkedActor.linkYOffset < 0 ? diffY > 0 : linkedActor.linkYOffset > 0 && diffY < 0)
			{
				diffY = 0;
				moveY = 0;
			}

			if (linkedActor.linkXOffset == 0 && linkedActor.linkYOffset == 0)
			{
				if ((diffX != 0) || (diffY != 0))
				{
					diffX = 0;
					diffY = 0;
					moveX = 0;
					moveY = 0;
				}
			}
		}

		if ((flags & 8) != 0)
		{
			// Flag 8 turns on tile collision. The wall-hit flag 0x4000 and the side bits in colD
			// are rebuilt from this tick's probes, so they describe only the latest step.
			colD &= ~0xf;
			flags &= ~0x4000;

			if (velY > 0)
			{
				probeDistance = diffY;
				moveY = probePath(DIR_S, probeDistance);
				if (moveY == 0)
				{
					flags |= 0x4000;
					colD |= 0x4;
				}
			}
			else if (velY < 0)
			{
				probeDistance = -diffY;
				moveY = -probePath(DIR_N, probeDistance);
				if (moveY == 0)
				{
					flags |= 0x4000;
					colD |= 0x8;
				}
			}

			// The horizontal probe runs after the vertical one and resets the slide request, so
			// when both axes move, only a horizontal slide request is acted on.
			if (velX > 0)
			{
				probeDistance = diffX;
				moveX = probePath(DIR_E, probeDistance);
				if (moveX == 0)
				{
					flags |= 0x4000;
					colD |= 0x1;
				}
			}
			else if (velX < 0)
			{
				probeDistance = -diffX;
				moveX = -probePath(DIR_W, probeDistance);
				if (moveX == 0)
				{
					flags |= 0x4000;
					colD |= 0x2;
				}
			}

			// blocked at a corner or slope: slide along it at 3/4 speed
			if (slideDir != -1)
			{
				// 3/4 of the last probed step in whole pixels. A step of 4 gives (1024 * 3) >> 10
				// = 3, while a step of 1 gives 0, so an actor moving one pixel per tick does not
				// slide.
				int slideStep = (probeDistance << 8) * 3 >> 10;
				if (slideDir == 0)
				{
					// Straight slides also stop at slideDistance, so the box moves only as far as
					// needed to clear the corner.
					moveY = -probePath(DIR_N, slideDistance > slideStep ? slideStep : slideDistance);
				}
				else if (slideDir == 4)
				{
					moveY = probePath(DIR_S, slideDistance > slideStep ? slideStep : slideDistance);
				}
				else if (slideDir == 6)
				{
					moveX = -probePath(DIR_W, slideDistance > slideStep ? slideStep : slideDistance);
				}
				else if (slideDir == 2)
				{
					moveX = probePath(DIR_E, slideDistance > slideStep ? slideStep : slideDistance);
				}
				else if (slideDir == 1)
				{
					// Diagonal slides probe once and use that one result for both axes.
					int slide = probePath(DIR_NE, slideStep);
					moveX = slide;
					moveY = -slide;
				}
				else if (slideDir == 7)
				{
					int slide = probePath(DIR_NW, slideStep);
					moveY = -slide;
					moveX = -slide;
				}
				else if (slideDir == 3)
				{
					moveY = moveX = probePath(DIR_SE, slideStep);
				}
				else if (slideDir == 5)
				{
					int slide = probePath(DIR_SW, slideStep);
					moveY = slide;
					moveX = -slide;
				}
			}
		}

		posX += moveX;
		posY += moveY;

		// pixelX/pixelY are rebuilt from the new whole pixels, so the fraction left over from this
		// tick is dropped. A velocity below 256 in either direction never adds up across ticks.
		pixelX = posX << 8;
		pixelY = posY << 8;

		if (jumpOffset != 0 || jumpSpeed != 0)
		{
			// Below phase 3 the actor is on its first arc (1 rising, 2 falling). Phases 3 and 4
			// are the same for bounces. Once in 5 or above the phase is left to the count-up
			// below.
			if (jumpPhase < 3)
			{
				if (jumpSpeed > 0)
				{
					jumpPhase = 1;
				}
				else
				{
					jumpPhase = 2;
				}
			}
			else if (jumpPhase <= 4)
			{
				if (jumpSpeed > 0)
				{
					jumpPhase = 3;
				}
				else
				{
					jumpPhase = 4;
				}
			}

			jumpOffset += jumpSpeed;
			int absSpeed = Math.abs(jumpSpeed);
			// On touching the ground, the jump bounces back up at half speed until the landing
			// speed is no more than one jumpAccel, and then it ends in phase 5. Example: landing
			// at -3000 bounces with 1500, while a landing at -400 stops.
			if (jumpOffset <= 0)
			{
				jumpOffset = 0;
				jumpPhase = 3;
				if (absSpeed <= jumpAccel)
				{
					jumpSpeed = 0;
					jumpSpeedLimit = 0;
					jumpPhase = 5;
				}
				else
				{
					jumpSpeed = absSpeed >> 1;
				}

				// Each landing halves the horizontal target speed in whole pixels and adds 1.
				// Example: 2048 becomes 8 / 2 * 256 + 1 = 1025.
				if (Math.abs(targetVelX) > 1)
				{
					targetVelX = targetVelX / 256 / 2 * 256 + 1;
				}
			}
			jumpHeight = jumpOffset >> 8;
		}

		// After landing, the phase counts up by one each tick and goes back to 0 once it passes
		// 10. Case 11 of updateAi waits for that 0.
		if (jumpPhase >= 5)
		{
			jumpPhase++;
			if (jumpPhase > 10)
			{
				jumpPhase = 0;
			}
		}

		// Standing on collision value 0x0A moves the actor to layer 0, and 0x0B moves it to layer
		// 1.
		if (tileAt(z_index, posX, posY) == 0x0A)
		{
			z_index = 0;
		}
		else if (tileAt(z_index, posX, posY) == 0x0B)
		{
			z_index = 1;
		}

		// An actor more than 6 tiles outside the visible window on any side is handed back to
		// SceneManager.
		if (posX < (SceneManager.getCameraX() - GameConfig.tileSize * 6) ||
				posX > (SceneManager.getCameraX() + GameConfig.tileSize * (GameConfig.tilesX + 6)) ||
				posY < (SceneManager.getCameraY() - GameConfig.tileSize * 6) ||
				posY > (SceneManager.getCameraY() + GameConfig.tileSize * (GameConfig.tilesY + 6)))
		{
			SceneManager.releaseObject(this);
		}

	}

	public abstract boolean isPaused();


	private boolean linkTo(int x, int y, GameActor actor)
	{
		// Tests for a strict box overlap, with x and y taken as this actor's position. On overlap,
		// both actors point at each other and record their current velocities as push sides. With
		// no overlap, only this actor's link fields and flag are cleared.
		if (
				x + boxLeft < actor.posX + actor.boxRight &&
				x + boxRight > actor.posX + actor.boxLeft &&
				y + boxTop < actor.posY + actor.boxBottom &&
				y + boxBottom > actor.posY + actor.boxTop)
		{
			this.linkedActor = actor;
			actor.linkedActor = this;

			this.flags |= 0x200;
			actor.flags |= 0x200;

			this.linkXOffset = this.velX;
			this.linkYOffset = this.velY;
			actor.linkXOffset = actor.velX;
			actor.linkYOffset = actor.velY;
			return true;
		}

		this.linkXOffset = 0;
		this.linkYOffset = 0;
		this.linkedActor = null;
		flags &= ~0x200;
		return false;
	}


	private static int tileAt(int idx, int x, int y)
	{
		// Converts a pixel position to tile indices before reading the collision map.
		return SceneManager.getCollision(idx, x / GameConfig.tileSize, y / GameConfig.tileSize);
	}

	public final boolean inRangeOf(GameActor other, int r)
	{
		return isWithinRange(other.posX, other.posY, r);
	}

	public final boolean isWithinRange(int x, int y, int range)
	{
		// The range is given in tiles and the test is strict. With tile 16 and range 3, rangeSq is
		// 2304, so a point exactly 48 pixels away is outside.
		int rangeSq = GameConfig.tileSize * GameConfig.tileSize * (range * range);

		int dx = x - posX;
		int dy = y - posY;

		distSq = (dx * dx) + (dy * dy);

		if (distSq < rangeSq)
		{
			return true;
		}
		return false;
	}

	public final boolean isWithinRangeOf(GameActor other, int r)
	{
		return isWithinSquared(other.posX, other.posY, r);
	}

	public final boolean isWithinSquared(int x, int y, int range)
	{
		// Same strict test, with the range in pixels.
		int rangeSq = range * range;

		int dx = x - posX;
		int dy = y - posY;

		distSq = (dx * dx) + (dy * dy);

		if (distSq < rangeSq)
		{
			return true;
		}
		return false;
	}

	public final int manhattanDistTo(GameActor other)
	{
		return manhattanDist(other.posX, other.posY);
	}

	public final int manhattanDist(int x, int y)
	{
		int dx = x - posX;
		int dy = y - posY;

		return Math.abs(dx) + Math.abs(dy);
	}

	public final int dxTo(GameActor other)
	{
		return Math.abs(other.posX - posX);
	}

	public final int dyTo(GameActor other)
	{
		return Math.abs(other.posY - posY);
	}

	public final boolean inBoxOf(GameActor other, int w, int h)
	{
		return inBox(other.posX, other.posY, w, h);
	}

	public final boolean inBox(int x, int y, int w, int h)
	{
		int dx = x - posX;
		int dy = y - posY;

		if (Math.abs(dx) <= w
				&& Math.abs(dy) <= h)
		{
			return true;
		}

		return false;
	}

	public final boolean hasLineOfSightTo(GameActor other)
	{
		return hasLineOfSight(other.posX, other.posY);
	}

	// steps along the line in fixed point and fails on the first solid tile crossed
	public final boolean hasLineOfSight(int x, int y)
	{
		deltaX = x - posX;
		deltaY = y - posY;

		// Zero deltas are replaced with 1 so the step division below never divides by zero. The
		// ray then drifts by one pixel on that axis.
		if (deltaX == 0)
		{
			deltaX = 1;
		}
		if (deltaY == 0)
		{
			deltaY = 1;
		}

		rayX = pixelX;
		rayY = pixelY;

		// subX and subY are the position inside the current tile in 1/256 pixel. The ray enters
		// the next tile when they leave 0..GameConfig.tileShift.
		subX = posX % GameConfig.tileSize << 8;
		subY = posY % GameConfig.tileSize << 8;

		tileX = posX / GameConfig.tileSize;
		tileY = posY / GameConfig.tileSize;

		boolean move = false;
		int steps;

		// The longer axis advances one pixel (256) per step and the other by its share, for as
		// many steps as the longer axis has pixels. Example: deltaX 40, deltaY 10 gives _stepY =
		// 2560 / 40 = 64, a quarter pixel per step, over 40 steps.
		if (Math.abs(deltaX) > Math.abs(deltaY))
		{
			signX = (deltaX < 0) ? (byte) -1 : (byte) 1;
			_stepX = signX << 8;
			_stepY = (deltaY << 8) / Math.abs(deltaX);
			signY = (_stepY < 0) ? (byte) -1 : (byte) 1;
			steps = deltaX;
		}
		else
		{
			signY = (deltaY < 0) ? (byte) -1 : (byte) 1;
			_stepY = signY << 8;
			_stepX = (deltaX << 8) / Math.abs(deltaY);
			signX = (_stepX < 0) ? (byte) -1 : (byte) 1;
			steps = deltaY;
		}

		_distSteps = Math.abs(steps);

		for (int i = 0; i < _distSteps; i++)
		{
			rayX += _stepX;
			rayY += _stepY;
			subX += _stepX;
			subY += _stepY;

			if (subX > GameConfig.tileShift || subX < 0)
			{
				tileX += signX;
				move = true;
				if (subX < 0)
				{
					subX += GameConfig.tileShift;
				}
				else
				{
					subX -= GameConfig.tileShift;
				}
			}

			if (subY > GameConfig.tileShift || subY < 0)
			{
				tileY += signY;
				move = true;
				if (subY < 0)
				{
					subY += GameConfig.tileShift;
				}
				else
				{
					subY -= GameConfig.tileShift;
				}
			}

			if (move)
			{
				// Only tiles the ray newly enters are tested, so a solid start tile does not block
				// the view.
				if (SceneManager.getCollision(z_index, tileX, tileY) == 1)
				{
					return false;
				}
				move = false;
			}
		}

		return true;
	}

	public final boolean isInFieldOfViewOf(GameActor other, int range)
	{
		return isInFieldOfView(other.posX, other.posY, range);
	}

	public final boolean isInFieldOfView(int x, int y, int range)
	{
		// The range is in tiles as in isWithinRange, but the test here is inclusive.
		int rangeSq = GameConfig.tileSize * GameConfig.tileSize * (range * range);

		int dx = x - posX;
		int dy = y - posY;

		distSq = (dx * dx) + (dy * dy);

		if (distSq > rangeSq)
		{
			return false;
		}

		// The point must lie in the half-plane ahead for a straight facing, or the quadrant ahead
		// for a diagonal one. A zero offset counts as ahead.
		switch (direction)
		{
			case DIR_N:
				if (dy <= 0)
				{
					return true;
				}
				break;
			case DIR_NE:
				if (dx >= 0
						&& dy <= 0)
				{
					return true;
				}
				break;
			case DIR_E:
				if (dx >= 0)
				{
					return true;
				}
				break;
			case DIR_SE:
				if (dx >= 0
						&& dy >= 0)
				{
					return true;
				}
				break;
			case DIR_S:
				if (dy >= 0)
				{
					return true;
				}
				break;
			case DIR_SW:
				if (dx <= 0
						&& dy >= 0)
				{
					return true;
				}
				break;
			case DIR_W:
				if (dx <= 0)
				{
					return true;
				}
				break;
			case DIR_NW:
				if (dx <= 0
						&& dy <= 0)
				{
					return true;
				}
				break;
			default:
				break;
		}

		return false;
	}

	public  boolean canAttack()
	{
		return false;
	}

	public void onHit()
	{

	}


	public void reset()
	{
		if (SceneManager.objects != null)
		{
			// Every active attacker chasing this uid lets go of it. A matching main target goes
			// through setFollowTarget, which returns the attacker to state 0. Otherwise a matching
			// backup target is cleared.
			for (int i = 0; i < SceneManager.maxObjects; ++i)
			{
				if (SceneManager.objects[i].active && SceneManager.objects[i].canAttack())
				{
					if (SceneManager.objects[i].target != null
							&& SceneManager.objects[i].target.uid == this.uid)
					{
						SceneManager.objects[i].setFollowTarget(null);
					}
					else if (SceneManager.objects[i].backupTarget != null
							&& SceneManager.objects[i].backupTarget.uid == this.uid)
					{
						SceneManager.objects[i].backupTarget = null;
					}
				}
			}
		}

		if (target != null)
		{
			setFollowTarget(null);
		}

		if (backupTarget != null)
		{
			backupTarget = null;
		}

		active = false;
		useAltCheck = false;
		visible = false;

		bodyDecoder.stop();
		headDecoder.stop();
		flags = 0;
		prevState = -1;
		prevDir = -1;
		actionState = 0;
		variant = 0;
		// The default facing is south, or east in mode 1, where setFacing accepts only east and
		// west.
		direction = DIR_S;
		if (GameConfig.mode == 1)
		{
			direction = DIR_E;
		}
		linkedActor = null;
		if (leader != null)
		{
			leader = null;
		}

		sightRadius = 8;
		targetVelY = 0;
		targetVelX = 0;
		velX = 0;
		velY = 0;
		targetX = 0;
		targetY = 0;
		canTurn = true;
		followPath = false;
		avoidX = 0;
		avoidY = 0;
		health = 0;
		maxHealth = 0;
		colD = 0;
		heightOffset = 0;

		collisionGroup = 0;
		z_index = 0;
		animId = 0;
		animation = null;
		actionId = 0;
		frameEnd = false;
		frameIndex = 0;
		frameTimer = 0;
		setCollisionBoxToDefault();
		if (bounds != null)
		{
			bounds[0] = 0;
			bounds[1] = 0;
			bounds[2] = 0;
			bounds[3] = 0;
		}

		moveState = 0;
		idleStage = 0;
		idleTimer = 0;
		idleDir = 0;
		stateTicks = 0;
		stateDuration = 0;
		retryCount = 0;
		speedLevel = 3;

		target = null;

		accY = 5120;
		accX = 5120;

		image = null;
		hasImage = false;
		// The chase range defaults to 7 tiles, expressed in pixels.
		actionRange = (short) (7 * GameConfig.tileSize);
		silentRange = 30;
		reactionTime = 20;

		uid        = -1;
		label       = null;
		level      = 0;

		role        = -1;
		camp        = 0;

		jumpOffset = 0;
		jumpHeight = 0;
		jumpSpeed = 0;
		jumpSpeedLimit = 0;
		jumpPhase = 0;

		clearPath();
	}

	public final void updateVisible()
	{
		if (useAltCheck)
		{
			visible = false;

			// With the sign bit of flags set, the actor counts as visible without asking for a
			// draw slot.
			if ((flags & ~0x7fff) != 0)
			{
				visible = true;
				return;
			}

			int screenY = posY - SceneManager.getCameraY() + heightOffset;
			int baseY = screenY + boxBottom;

			// Passes the screen y of the box bottom, shifted by heightOffset. A result of -1 means
			// no slot was given, and the actor stays hidden.
			int layerFlag = (flags & 0x10) == 0 ? 0 : 16;

			if (SceneManager.enqueueDraw(collisionGroup, (byte) -1, (short) baseY, -1, (byte) (1 | layerFlag)) != -1)
			{
				visible = true;
			}

			return;
		}

		int screenX = posX - SceneManager.getCameraX();
		int screenY = posY - SceneManager.getCameraY();

		short[] box = computeBounds();
		int left = box[0];
		short top = box[1];
		int right = box[2];
		short bottom = box[3];

		// Mirrored frames negate and swap the horizontal bounds: -5..20 becomes -20..5.
		if (drawFlip)
		{
			left = -box[2];
			right = -box[0];
		}

		// The actor is visible when its bounds overlap the area from the shake offsets to the map
		// size.
		if (screenX + right >= SceneManager.shakeOffsetX && screenX + left <= GameConfig.mapWidth
				&& screenY + bottom >= SceneManager.shakeOffsetY && screenY + top <= GameConfig.mapHeight)
		{
			visible = true;
		}
		else
		{
			visible = false;
		}
	}


	public void draw(Graphics g)
	{
		// draw paints actors without the sign bit of flags, and drawIfOnScreen paints those with
		// it. A caller running both passes paints each actor once.
		if ((flags & ~0x7fff) == 0)
		{
			drawAt(g, SceneManager.getCameraX(), SceneManager.getCameraY());
		}
	}

	private void drawAt(Graphics g, int cameraX, int cameraY)
	{
		if (animation != null)
		{
			final int screenX = posX - cameraX;
			final int screenY = posY - cameraY;

			if (hasImage)
			{
				drawFallbackSprite(g, screenX, screenY);
			}

			// The frame is drawn jumpHeight pixels higher, while the position stays on the ground.
			animation.drawFrame(g, frameId, screenX, screenY - jumpHeight, drawFlip, false);
		}
	}

	public final void setImage(Image bitmap, int pixColor)
	{
		// hasImage is set either way. A null picture instead changes the color shared by all
		// actors and keeps any earlier picture.
		hasImage = true;

		if (bitmap == null)
		{
			fallbackColor = pixColor;
			return;
		}

		image = bitmap;
	}

	public static void initBuffers()
	{
		// The 32 by 48 buffer takes one frame. The 56 by 24 output leaves room for the
		// silhouette's sideways shear.
		cacheImage = Image.createImage(32, 48);
		cacheGraphics = cacheImage.getGraphics();
		cachePixels = new int[32 * 48];
		outPixels = new int[56 * 24];
	}

	// draws the given image, or a flattened and sheared silhouette of the current frame
	private void drawFallbackSprite(Graphics g, final int x, final int y)
	{
		if (image != null)
		{
			int width = image.getWidth();
			int height = image.getHeight();

			final int left = x - (width >> 1);
			final int top = y - (height >> 1);

			g.setClip(left, top, width, height);
			g.drawImage(image, left, top, Graphics.TOP | Graphics.LEFT);
			return;
		}

		if (cacheImage == null)
		{
			initBuffers();
		}

		cacheGraphics.setColor(0xFF00FF);
		cacheGraphics.setClip(0, 0, 32, 48);
		cacheGraphics.fillRect(0, 0, 32, 48);
		// The frame is drawn at (16, 48), the middle of the buffer's bottom edge, over a magenta
		// fill.
		animation.drawFrame(cacheGraphics, frameId, 16, 48, drawFlip, false);
		cacheImage.getRGB(cachePixels, 0, 32, 0, 0, 32, 48);

		// magenta background becomes transparent, everything else the fill color
		for (int i = 0; i < cachePixels.length; ++i)
		{
			int pixel = cachePixels[i];
			// A pixel counts as background when green is at most 8 and red and blue are at least
			// 248, so near-magenta shades are cleared too.
			if (((pixel & 0xFF00) >> 8) <= 0x8
					&& ((pixel & 0xFF0000) >> 16) >= 0xF8
					&& (pixel & 0xFF) >= 0xF8)
			{
				cachePixels[i] = 0x0;
			}
			else
			{
				cachePixels[i] = fallbackColor;
			}
		}

		// The output is cleared first because the copy below writes only part of it.
		for (int i = 0; i < outPixels.length; ++i)
		{
			outPixels[i] = 0;
		}

		int rowOffset = 0;

		// Every second source row is copied, which halves the height. Each row further up is
		// shifted one more pixel right: row 23 is not shifted and row 1 moves 22, which fits 32 +
		// 22 inside 56.
		for (int row = 23; row > 0; --row)
		{
			for (int col = 0; col < 56; ++col)
			{
				final int src = (row << 1) * 32 + col;
				final int dst = row * 56 + col;

				if (col < 32)
				{
					outPixels[dst + rowOffset] = cachePixels[src];
				}
			}

			rowOffset++;
		}
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		// drawRGB with alpha on makes the zeroed pixels transparent. The shape is drawn from x -
		// 15 across 56 pixels, which is where computeBounds' 41 comes from.
		g.drawRGB(outPixels, 0, 56, x - 16 + 1, y - 24 - 1, 56, 24, true);
	}

	public void drawIfOnScreen(Graphics g)
	{
		if ((flags & ~0x7fff) != 0)
		{
			drawAt(g, SceneManager.getCameraX(), SceneManager.getCameraY());
		}
	}

	public void drawOverlay(Graphics g)
	{
	}

	public final boolean isBlockingCollision(final GameActor other, int tempLX1, int tempLX2, int tempLY1, int tempLY2)
	{
		int dy = posY - other.posY;
		int dx = posX - other.posX;

		// In mode 0 this actor must face the other along the axis between them. The gap on that
		// axis must be below the centre distance at which the boxes touch plus tempLY1 or tempLX1,
		// and the cross-axis offset below tempLY2 or tempLX2. Example: default boxes facing east
		// give a touching distance of 7 - (-8) = 15, so with tempLX1 10 the gap must be under 25.
		if (GameConfig.mode == 0)
		{
			if (dy > 0 && getDirection() == DIR_N || dy < 0 && getDirection() == DIR_S)
			{
				int limit = tempLY2;
				int reach;
				if (dy < 0)
				{
					dy = -dy;
					reach = boxBottom - other.boxTop;
				}
				else
				{
					reach = -boxTop + other.boxBottom;
				}
				int range = reach + tempLY1;
				if (dx < 0)
				{
					dx = -dx;
				}

				if (dy < range && dx < limit)
				{
					return true;
				}
			}
			else if (dx > 0 && getDirection() == DIR_W || dx < 0 && getDirection() == DIR_E)
			{
				int limit = tempLX2;
				int reach;
				if (dx < 0)
				{
					dx = -dx;
					reach = boxRight - other.boxLeft;
				}
				else
				{
					reach = -boxLeft + other.boxRight;
				}
				int range = reach + tempLX1;
				if (dy < 0)
				{
					dy = -dy;
				}

				if (dx < range && Math.abs(dy) < limit)
				{
					return true;
				}
			}
		}
		else if (GameConfig.mode == 1
				&& (dx > 0 && getDirection() == DIR_W || dx < 0 && getDirection() == DIR_E))
		{
			int limit = tempLX2;
			int reach;
			if (dx < 0)
			{
				dx = Math.abs(dx);
				reach = boxRight - other.boxLeft;
			}
			else
			{
				reach = -boxLeft + other.boxRight;
			}

			if (Math.abs(dy) < limit && dx < reach + tempLX1)
			{
				return true;
			}
			return false;
		}

		return false;
	}


	public final boolean isFrontBlocked(final GameActor other, int tempLX1, int tempLX2, int tempLY2)
	{
		int dy = posY - other.posY;
		int dx = posX - other.posX;

		// Mode 1 only. The other actor may also be straight above or below (dx 0), and it escapes
		// by jumping to tempLY2 or higher.
		if (GameConfig.mode == 1
				&& ((dx > 0 && getDirection() == DIR_W) || (dx < 0 && getDirection() == DIR_E) || (dx == 0)))
		{
			int limit = tempLX2;
			int reach;
			if (dx < 0)
			{
				dx = Math.abs(dx);
				reach = boxRight - other.boxLeft;
			}
			else
			{
				reach = -boxLeft + other.boxRight;
			}

			if (Math.abs(dy) < limit && dx < reach + tempLX1 && other.getJumpHeight() < tempLY2)
			{
				return true;
			}
			return false;
		}

		return false;
	}


	public abstract void onBlocked(byte b1, byte bx);

	/**
	 * Sets or clears flag 0x20, the condition map script opcodes 0x0E/0x0F wait on and 0x10/0x11
	 * jump on.
	 */
	public final void setCooldown(boolean hidden)
	{
		// The short cast is needed because the bit operations produce an int.
		flags = (short) (hidden ? flags | 0x20 : flags & ~0x20);
	}


	/** True while the actor is held in an action other than the idle one (0). */
	public final boolean isActionLocked()
	{
		return actionId != 0;
	}


	public final void setAction(int newAction, boolean immediate)
	{
		// Without an animation the action counts as finished at once, so states waiting on
		// frameEnd move on.
		if (animation == null)
		{
			frameEnd = true;
			return;
		}

		// Asking for the running action again does nothing unless immediate forces a restart from
		// frame 0.
		if (newAction == actionId
				&& !immediate)
		{
			return;
		}

		frameEnd = false;
		actionId = newAction;
		frameIndex = 0;
		this.frameTimer = 0;
		loadFrame();
	}


	/**
	 * Advances by one tick and returns the frame to draw. A negative frameTimer is never
	 * incremented, so it holds the current frame.
	 */
	public final int advanceFrame()
	{
		if (isPaused())
		{
			return frameId;
		}

		if (frameTimer >= 0)
		{
			frameTimer++;
		}

		if (frameTimer < frameDuration)
		{
			return frameId;
		}

		// At the end of the action the frame index wraps and frameEnd is set. With flag 0x800
		// the actor resets instead, ending it after one cycle.
		frameIndex++;
		// The frame count is looked up with the same direction offset that loadFrame uses.
		if (frameIndex >= animation.frameCounts[actionId + readFrameFlags(direction)])
		{
			frameIndex = 0;
			frameEnd = true;
			if ((flags & 0x800) != 0)
			{
				reset();
				return frameId;
			}
		}

		frameTimer = 0;
		loadFrame();
		return frameId;
	}


	public final void resetFrame()
	{
		// Jumps to the last frame of the current action, so the next time its duration runs out,
		// the action wraps and frameEnd is set.
		frameIndex = animation.frameCounts[actionId + readFrameFlags(direction)] - 1;
		frameTimer = 0;
		loadFrame();
	}

	private void loadFrame()
	{
		// The action row index is actionId plus the direction's offset. This call also refreshes
		// drawFlip.
		int localActionMask = actionId + readFrameFlags(direction);

		if (localActionMask >= animation.actionData.length)
		{
			System.out.println("Error:m_animID=" + animId + " Action total length is little than needed action" + localActionMask + " ,m_actionIDNow=" + actionId);
		}

		byte[] actionFrames = animation.actionData[localActionMask];

		if (actionFrames.length == 0)
		{
			System.out.println("Error:m_actionData[id] length is 0 ,check the Animation File,one Action is null");
		}

		// Each frame is a pair of bytes: the frame id, read as unsigned 0..255, and the duration
		// in ticks. Example: byte -3 gives frameId 253.
		frameId = actionFrames[frameIndex << 1];
		if (frameId < 0)
		{
			frameId += 256;
		}

		frameDuration = actionFrames[(frameIndex << 1) + 1];

		loadBodyBoxes();
	}

	public final short[] computeBounds()
	{
		// Returns the frame's own bounds array when no widening is needed, so callers must not
		// write to the result. A picture widens the bounds to half its size each way. A silhouette
		// widens them out to 41 pixels on the side it extends to.
		if (animation != null)
		{
			final short[] frameBounds = animation.getBounds(frameId);

			if (frameBounds == null)
			{
				return bounds;
			}

			if (image != null)
			{
				bounds[0] = (short)Math.min(frameBounds[0], -(image.getWidth()>>1));
				bounds[1] = (short)Math.min(frameBounds[1], -(image.getHeight()>>1));
				bounds[2] = (short)Math.max(frameBounds[2], image.getWidth()>>1);
				bounds[3] = (short)Math.max(frameBounds[3], image.getHeight()>>1);
			}
			else
			{
				if (!hasImage)
				{
					return frameBounds;
				}

				if (drawFlip)
				{
					bounds[0] = (short)Math.min(frameBounds[0], -41);
					bounds[2] = frameBounds[2];
				}
				else
				{
					bounds[0] = frameBounds[0];
					bounds[2] = (short)Math.max(frameBounds[2], 41);
				}

				bounds[1] = frameBounds[1];
				bounds[3] = frameBounds[3];
			}
		}

		return bounds;
	}

	private void loadBodyBoxes()
	{
		// Eight coordinates per frame: body left, top, right, bottom, then the attack box in the
		// same order. Mirroring negates and swaps left and right, so -6..10 becomes -10..6, with
		// each negated value narrowed through byte.
		if (frameId >= 0 && animation.frameBodyCoords != null)
		{
			final int base = frameId << 3;

			body[1] = (short) animation.frameBodyCoords[base + 1];
			body[3] = (short) animation.frameBodyCoords[base + 3];

			attackBox[1] = (short) animation.frameBodyCoords[base + 1 + 4];
			attackBox[3] = (short) animation.frameBodyCoords[base + 3 + 4];

			if (drawFlip)
			{
				body[0] = (short) (byte) -animation.frameBodyCoords[base + 2];
				body[2] = (short) (byte) -animation.frameBodyCoords[base + 0];
				attackBox[0] = (short) (byte) -animation.frameBodyCoords[base + 2 + 4];
				attackBox[2] = (short) (byte) -animation.frameBodyCoords[base + 0 + 4];
			}
			else
			{
				body[0] = (short) animation.frameBodyCoords[base + 0];
				body[2] = (short) animation.frameBodyCoords[base + 2];
				attackBox[0] = (short) animation.frameBodyCoords[base + 0 + 4];
				attackBox[2] = (short) animation.frameBodyCoords[base + 2 + 4];
			}
		}
	}

	public final void updateIdle()
	{
		// Called each tick while idle. It picks a wander point and plays animation 1, walks until
		// arrival, then plays animation 0 and waits randomInt(0, 20) ticks before starting over.
		if (idleStage == 0)
		{
			pickWander(-1);
			idleStage = 1;
			playAnim(1);
			return;
		}

		if (idleStage == 1)
		{
			// After hitting a wall, a new point is picked on the other axis.
			if ((flags & 0x4000) != 0)
			{
				pickWander(1 - idleDir);
			}
			if ((flags & 0x100) != 0)
			{
				idleStage = 2;
				idleTimer = (byte) GameUtils.randomInt(0, 20);
				playAnim(0);
			}
		}
		else if (idleStage == 2)
		{
			if (idleTimer > 0)
			{
				idleTimer--;
				return;
			}
			idleStage = 0;
		}
	}

	public final void pickWander(int axis)
	{
		if (axis == -1)
		{
			// -1 picks the axis at random. Any value other than -1, 0 or 1 keeps the previous
			// axis.
			boolean horizontal = GameUtils.randomInt(0, 100) < 50;
			idleDir = (byte) (horizontal ? 0 : 1);
		}
		else if (axis == 0 || axis == 1)
		{
			idleDir = (byte) axis;
		}

		// The offset is pushed out of -19..19 so each wander covers at least 20 pixels, and the
		// target is then kept 50 pixels inside the map. Example: 7 becomes 20, and -12 becomes
		// -20.
		int offset = GameUtils.randomInt(-50, 50);
		if (offset < 0)
		{
			if (offset > -20)
			{
				offset = -20;
			}
		}
		else if (offset < 20)
		{
			offset = 20;
		}

		if (idleDir == 0)
		{
			targetX = posX + offset;
			if (targetX > SceneManager.mapPixelWidth - 50)
			{
				targetX = SceneManager.mapPixelWidth - 50;
			}
			else if (targetX < 50)
			{
				targetX = 50;
			}
			targetY = posY;

		}
		else
		{
			targetY = posY + offset;
			if (targetY > SceneManager.mapPixelHeight - 50)
			{
				targetY = SceneManager.mapPixelHeight - 50;
			}
			else if (targetY < 50)
			{
				targetY = 50;
			}
			targetX = posX;
		}

		flags |= 0x80;
		flags &= ~0x100;
	}


	public final void setFollowTarget(GameActor newTarget)
	{
		// Clearing the target of an attacker also sends it back to state 0.
		target = newTarget;

		if (newTarget == null && canAttack())
		{
			changeState((byte)0);
		}
	}


	public final void setSpeedLevel(int level)
	{
		speedLevel = (short) level;
	}

	public final void changeState(byte newAction)
	{
		// The subclass's mapState translates the code first. The mapped value is stored and
		// decides the entry work. States 2, 5, 6, 7 and 8 stop moving and drop the pending target,
		// state 5 also draws a duration of randomInt(10, 50) ticks, and states 3, 4, 9, 11 and 12
		// start walking or other animations.
		byte mapped = mapState(newAction);
		actionState = mapped;

		stateTicks = 0;
		stateDuration = 0;

		switch (mapped)
		{
			case 0:
				return;
			case 2:
				playAnim(0);
				moveInDirection(0);
				if ((flags & 0x80) != 0)
				{
					flags &= ~0x80;
				}
				return;
			case 3:
				playAnim(1);
				return;
			case 4:
				playAnim(1);
				if (target != null)
				{
					int offsetX = GameUtils.randomInt(0, actionRange);
					int offsetY = actionRange - offsetX;

					// The horizontal sign comes from the low bit of the frame counter and the
					// vertical sign from a random draw.
					if ((Input.frameCount & 0x1) == 0x1)
					{
						offsetX = -offsetX;
					}

					if (GameUtils.randomInt(0, 2) == 0x1)
					{
						offsetY = -offsetY;
					}

					roamX = posX + offsetX;
					roamY = posY + offsetY;

					if (roamX < 0)
					{
						roamX = 0;
					}
					if (roamY < 0)
					{
						roamY = 0;
					}
					setTargetAndLock(roamX, roamY, false);
				}
				return;
			case 5:
				stateDuration = GameUtils.randomInt(10, 50);
				playAnim(0);
				moveInDirection(0);
				if ((flags & 0x80) != 0)
				{
					flags &= ~0x80;
				}
				return;
			case 6:
				playAnim(3);
				moveInDirection(0);
				if ((flags & 0x80) != 0)
				{
					flags &= ~0x80;
				}
				return;
			case 7:
				playAnim(4);
				moveInDirection(0);
				if ((flags & 0x80) != 0)
				{
					flags &= ~0x80;
				}
				return;
			case 8:
				playAnim(5);
				moveInDirection(0);
				if ((flags & 0x80) != 0)
				{
					flags &= ~0x80;
				}
				return;
			case 9:
				playAnim(6);
				return;
			case 10:
				return;
			case 11:
				playAnim(7);
				return;
			case 12:
				playAnim(9);
				return;
			default:
				return;
		}
	}

	public final void setStateWithTime(byte newAction, int frameTimeSeconds)
	{
		// Unlike changeState, the code is stored without mapping and no entry work runs. The
		// duration counts 10 ticks per unit, so 3 gives 30.
		mapState(newAction);

		stateTicks = 0;
		actionState = newAction;
		stateDuration = frameTimeSeconds * 10;
	}


	public void updateAi(byte newBehavior)
	{
		// States: 0 idle or searching, 2 facing and deciding, 3 chasing, 4 roaming around the
		// target, 5 holding at range, 6 to 8 the actions chosen when close, 9, 10 and 13 waiting
		// for an animation to end, 11 following a jump, 16 a timed stop.
		if (role < 0)
		{
			role = newBehavior;
		}

		if (role >= 8)
		{
			return;
		}

		// dst is the Manhattan distance to the target, and it stays 0 when there is no target.
		int absDx = 0;
		int absDy = 0;
		int dst = 0;

		if (target != null)
		{
			absDx = posX - target.posX;
			if (absDx < 0)
			{
				absDx = -absDx;
			}

			absDy = posY - target.posY;
			if (absDy < 0)
			{
				absDy = -absDy;
			}

			dst = Math.abs(absDx) + Math.abs(absDy);
		}

		switch (actionState)
		{
			case 0:
				// Roles 0 and 3 do not wander while they have nothing to chase.
				if (role != 3 && role != 0 && target == null && backupTarget == null)
				{
					updateIdle();
				}

				// Roles above 1 look for a target: the backup target first, otherwise the nearest
				// living actor of another team by Manhattan distance. Role 2 needs it inside its
				// facing half within actionRange, converted to tiles. Roles above 2 need only a
				// Manhattan distance within actionRange.
				if (role > 1)
				{
					if (target == null)
					{
						if (backupTarget != null)
						{
							target = backupTarget;
							changeState((byte) 2);
						}
						else
						{
							GameActor nearest = null;
							int nearestDist = Integer.MAX_VALUE;
							for (int i = 0; i < SceneManager.maxObjects; ++i)
							{
								if (SceneManager.objects[i].active
										&& getTeam() != SceneManager.objects[i].getTeam()
										&& SceneManager.objects[i].isAlive())
								{
									int dist = manhattanDistTo(SceneManager.objects[i]);
									if (nearestDist > dist)
									{
										nearestDist = dist;
										nearest = SceneManager.objects[i];
									}
								}
							}

							if (nearest != null && nearest.isAlive())
							{
								boolean noticed = role == 2 && isInFieldOfViewOf(nearest, actionRange / GameConfig.tileSize)
										|| role > 2 && nearestDist <= actionRange;

								if (noticed)
								{
									target = nearest;
									saveTarget();
									changeState((byte) 2);
								}
							}
						}
					}
					else if (target.isAlive())
					{
						changeState((byte) 2);
					}
				}
				break;

			case 2:
				if (target == null)
				{
					changeState((byte) 0);
					break;
				}
				// When close (dst within silentRange) and nearly level (under 6 pixels
				// vertically), the actor faces the target and counts retryCount down. When the
				// count runs out, it chooses state 6 plus randomInt(0, 3).
				if (dst <= silentRange && absDy < 6)
				{
					faceTowards(target);

					if (retryCount-- <= 0)
					{
						changeState((byte) (6 + GameUtils.randomInt(0, 3)));
					}
					break;
				}
				// Role 3 never chases, so it stays in this state.
				if (role != 3)
				{
					changeState((byte) 3);
				}
				break;

			case 3:
				if (target == null)
				{
					changeState((byte) 0);
					break;
				}
				if (dst <= silentRange)
				{
					boolean ready = false;

					// Role 4 lines up on one axis before acting. In mode 0, absDx 4 and absDy 20
					// is ready at once, while absDx 10 and absDy 20 first walks horizontally to
					// the target's column.
					if (role == 4)
					{
						if (GameConfig.mode == 0)
						{
							if (absDx < absDy)
							{
								if (absDx < 6)
								{
									ready = true;
								}
								else
								{
									setTarget(target.posX, posY);
								}
							}
							else if (absDy < 6)
							{
								ready = true;
							}
							else
							{
								setTarget(posX, target.posY);
							}
						}
						else if (GameConfig.mode == 1)
						{
							if (absDy < 6)
							{
								ready = true;
							}
							else
							{
								faceTowards(target);
								setTarget(posX, target.posY);
							}
						}
					}
					else
					{
						if (GameConfig.mode == 0)
						{
							ready = true;
						}
						else if (GameConfig.mode == 1)
						{
							if (absDy < 6)
							{
								ready = true;
							}
							else
							{
								faceTowards(target);
								setTarget(posX, target.posY);
							}
						}
					}

					if (!ready)
					{
						break;
					}
					changeState((byte) 2);
					break;
				}

				// The chase target is refreshed every tick. After a wall hit, moveState 5 makes
				// the next step try the other axis.
				faceTowards(target);
				setTarget(target.posX, target.posY);

				if ((flags & 0x4000) != 0)
				{
					moveState = 5;
				}

				if (dst >= actionRange && backupTarget != null)
				{
					target = backupTarget;
				}

				// Beyond actionRange, a give-up timer of randomInt(10, 50) ticks starts. When it
				// passes, roles 1 and 2 drop the target and go idle, and other roles start roaming
				// in state 4.
				if (dst >= actionRange)
				{
					if (stateDuration == 0)
					{
						stateDuration = GameUtils.randomInt(10, 50);
					}

					if (stateTicks > stateDuration)
					{
						if (role != 1 && role != 2)
						{
							changeState((byte) 4);
						}
						else
						{
							target = null;
							changeState((byte) 0);
						}
					}
				}
				break;

			case 4:
				if (target == null)
				{
					changeState((byte) 0);
					break;
				}

				// Roaming ends when the target moves out of range. A wall hit sends the actor back
				// to state 2, and reaching the roam point switches to holding in state 5.
				if (dst > actionRange)
				{
					changeState((byte) 5);
					break;
				}

				if ((flags & 0x4000) != 0)
				{
					changeState((byte) 2);
					break;
				}

				if ((flags & 0x100) != 0)
				{
					flags &= ~0x100;
					changeState((byte) 5);
				}
				break;

			case 5:
				if (target == null)
				{
					changeState((byte) 0);
					break;
				}
				faceTowards(target);

				// Here retryCount drops by a quarter of reactionTime plus one each tick. With
				// reactionTime 20 that is 6 per tick.
				if (dst <= silentRange && absDy < 6)
				{
					retryCount -= reactionTime >> 2;
					if (retryCount-- <= 0)
					{
						changeState((byte) (6 + GameUtils.randomInt(0, 3)));
					}
				}

				// Holding lasts the stateDuration drawn on entry, after which the actor goes back
				// to state 2 with retryCount at 0.
				if (stateTicks > stateDuration)
				{
					changeState((byte) 2);
					retryCount = 0;
					break;
				}

				if ((flags & 0x4000) != 0)
				{
					System.out.println("hold WALL_HIT_FLAG");
					changeState((byte) 2);
					break;
				}

				if (dst < actionRange)
				{
					changeState((byte) 4);
				}
				break;

			case 6:
			case 7:
			case 8:
				// When the action's animation ends, role 5 goes back to roaming and other roles to
				// state 2. retryCount is refilled from reactionTime as the wait before the next
				// action.
				if (frameEnd)
				{
					changeState(role == 5 ? (byte) 4 : (byte) 2);
					retryCount = reactionTime;
				}
				break;

			case 9:
				if (frameEnd)
				{
					changeState((byte) 2);
					playAnim(0);
					moveInDirection(0);
					break;
				}
				moveInDirection(0);
				break;

			case 10:
				if (frameEnd)
				{
					changeState((byte) 2);
					playAnim(0);
					moveInDirection(0);
					break;
				}
				if (stateTicks == 0)
				{
					moveOpposite(sightRadius * 256);
					break;
				}
				moveInDirection(0);
				break;

			case 11:
				// Animation 7 plays while the jump is going up (phase 1 or 3), and animation 8
				// otherwise. Once the phase is back at 0, a dead actor goes to state 12 and a
				// living one to state 2.
				if (jumpPhase != 1 && jumpPhase != 3)
				{
					playAnim(8);
				}
				else
				{
					playAnim(7);
				}
				if (jumpPhase == 0)
				{
					if (health <= 0)
					{
						changeState((byte) 12);
					}
					else
					{
						changeState((byte) 2);
					}
				}
				break;

			case 13:
				if (frameEnd)
				{
					changeState((byte) 2);
					playAnim(0);
					moveInDirection(0);
					break;
				}
				moveInDirection(0);
				break;

			case 16:
				if (stateTicks > stateDuration)
				{
					changeState((byte) 2);
				}
				moveInDirection(0);
				break;

			default:
				break;
		}

		// The counter runs after the state code, so a state entered during this call first sees 1.
		// A state sees stateTicks 0 only when it was set outside updateAi.
		stateTicks++;
	}

	public final void setSenseRanges(int distance, int attackDistance, int reaction)
	{
		this.actionRange = (short) distance;
		this.silentRange = (short) attackDistance;
		this.reactionTime = (short) reaction;

		// reactionTime is kept at 2 or more, and retryCount starts at a random value from
		// randomInt(2, reactionTime).
		if (this.reactionTime < 2)
		{
			this.reactionTime = 2;
		}

		this.retryCount = GameUtils.randomInt(2, this.reactionTime);
	}


	public abstract void playAnim(int val);

	public abstract byte mapState(byte actionCode);

	public abstract boolean checkDone();

	/**
	 * Unit kinds by uid range, read through GameActor references by the packet handlers.
	 */
	public abstract boolean isHostile();

	public abstract boolean isMarked();

	public abstract boolean isTowerType();

	public abstract boolean isBuildingType();

	/**
	 * Ends the death action 10: the actor stops and stays down in action 9.
	 */
	public final void finishDeath()
	{
		moveInDirection(0);
		setAction(9, false);
	}

	public final void setAnimId(int id)
	{
		this.animId = id;
		// Only the animation reference changes. The current frame stays loaded until the next
		// setAction or frame advance.
		this.animation = SceneManager.animations[this.animId];
	}

	public final void setLevel(int newLevel)
	{
		this.level = (byte) newLevel;
	}

	public final void setRole(int newRole)
	{
		this.role = (byte) newRole;
	}

	public final void setTeam(int team)
	{
		this.camp = (byte) team;
	}

	public final byte getTeam()
	{
		return this.camp;
	}

	public boolean isAlive()
	{
		if (health > 0)
		{
			return true;
		}
		return false;
	}

	public final int getJumpHeight()
	{
		return this.jumpHeight;
	}

	public final void startJump(int speed)
	{
		// A positive speed goes up. A zero limit becomes -5120, the falling speed stepPosition
		// eases toward. An actor on the ground enters phase 1. Example: speed 2560 loses 512 per
		// tick, so it climbs for about five ticks.
		this.jumpSpeed = speed;

		if (this.jumpSpeedLimit == 0)
		{
			this.jumpSpeedLimit = -5120;
		}

		if (this.jumpPhase == 0)
		{
			this.jumpPhase = 1;
		}
	}

	public final byte getJumpPhase()
	{
		return this.jumpPhase;
	}

	public final void resetJump()
	{
		this.jumpOffset = 0;
		this.jumpHeight = 0;
		this.jumpSpeed = 0;
		this.jumpSpeedLimit = 0;
		this.jumpPhase = 0;
	}

	/**
	 * Phase 0 is the same as resetJump.
	 */
	public final void setJumpPhase(byte phase)
	{
		this.jumpPhase = phase;

		if (this.jumpPhase == 0)
		{
			resetJump();
			return;
		}

		if (this.jumpSpeedLimit == 0)
		{
			this.jumpSpeedLimit = -5120;
		}
	}

	public final void releasePath()
	{
		// The path nodes go back to Pathfinder, and the actor keeps no reference to them.
		if (path != null)
		{
			Pathfinder.freeNode(path);
		}
		path = null;
	}


	public final void clearPath()
	{
		releasePath();
		targetPixelX = 0;
		targetPixelY = 0;
	}

	private void setPathTo(int ex, int ey)
	{
		releasePath();
		// Pathfinder builds path for this actor. If no path is found, targetPixelX/targetPixelY
		// keep the zeros that clearPath left when this is reached through setActive.
		Pathfinder.findPath(this);
		if (path != null)
		{
			// center of the first path cell, in pixels
			targetPixelX = (path.column << 4) + 8 << 0;
			targetPixelY = (path.row << 4) + 8 << 0;
			return;
		}

		// Prints a diagnostic when no path was found.
		System.out.println("\u65e0\u6cd5\u79fb\u52a8\u7684\u533a\u57df");
	}

}
