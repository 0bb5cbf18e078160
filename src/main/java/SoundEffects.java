/*
 * Loads a binary map resource into the shared Game state. loadMap reads the whole resource through
 * the class named "midlet" and passes the bytes to loadMapData. loadMapData checks a marker byte
 * and version, sets the map size, resets the game, applies the header and hands the section block
 * to processSections. processSections reads one section-type byte and its data at a time until no
 * byte is left, filling tiles, anchors, pickups, spawners, triggers, emitters and packets, and
 * counting kinds through Game.registerType and Stats.counts. placeUnits and placeBuildings choose
 * entries by a start-phase flag, and readLine is a separate text-line helper.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class SoundEffects {

	/**
	 * Indexed as [pickupType][variant][field] by section 3, where field 0 must be 1 for a pickup
	 * to be placed and field 1 of 1 or 3 may claim the tile anchor; e.g. type 2, variant 0 is
	 * {1,0,0,0} and is accepted, while type 0, variant 0 has field 0 of 0 and is skipped. An
	 * out-of-range type or variant throws, which fails the whole load.
	 */
	private static int[][][] PICKUP_DATA = { {
			{ 0, 2, 400, 30 },
			{ 0, 2, 350, 30 },
			{ 0, 2, 200, 30 },
			{ 0, 2, 200, 30 },
			{ 0, 2, 350, 30 },
			{ 0, 2, 300, 30 },
			{ 0, 2, 500, 30 },
			{ 0, 2, 150, 30 },
			{ 0, 2, 200, 30 },
			{ 0, 2, 200, 30 },
			{ 0, 2, 150, 30 },
			{ 1, 0, 0, 0 },
			{ 1, 0, 0, 0 },
			{ 1, 0, 0, 0 },
			{ 1, 0, 0, 0 },
			{ 1, 0, 0, 0 },
			{ 1, 0, 0, 0 },
			{ 1, 0, 0, 0 },
			{ 1, 0, 0, 0 },
			{ 1, 0, 0, 0 },
			{ 1, 0, 0, 0 },
			{ 1, 0, 0, 0 },
			{ 1, 0, 0, 0 },
			{ 1, 0, 0, 0 },
			{ 1, 0, 0, 0 },
			{ 1, 0, 0, 0 },
			{ 0, 2, 20, 80 },
			{ 0, 2, 20, 80 },
			{ 0, 2, 20, 80 },
			{ 0, 2, 20, 80 },
			{ 0, 2, 20, 80 },
			{ 0, 2, 60, 90 },
			{ 0, 2, 60, 90 },
			{ 0, 0, 0, 0 }
	},
	
	{
			{ 0, 0, 0, 0 },
			{ 0, 0, 0, 0 },
			{ 0, 2, 1000, 30 },
			{ 1, 0, 0, 0 },
			{ 1, 0, 0, 0 },
			{ 1, 0, 0, 0 },
			{ 1, 0, 0, 0 },
			{ 1, 0, 0, 0 },
			{ 1, 0, 0, 0 },
			{ 1, 0, 0, 0 },
			{ 1, 0, 0, 0 },
			{ 1, 0, 0, 0 },
			{ 1, 0, 0, 0 },
			{ 1, 0, 0, 0 },
			{ 1, 0, 0, 0 },
			{ 1, 0, 0, 0 },
			{ 1, 0, 0, 0 },
			{ 1, 0, 0, 0 },
			{ 1, 0, 0, 0 },
			{ 1, 0, 0, 0 },
			{ 1, 0, 0, 0 },
			{ 0, 2, 30, 80 },
			{ 0, 2, 30, 80 },
			{ 0, 2, 30, 80 },
			{ 0, 2, 30, 80 },
			{ 0, 2, 30, 80 },
			{ 0, 2, 70, 80 },
			{ 0, 2, 70, 80 },
			{ 0, 2, 70, 80 },
			{ 0, 2, 60, 80 },
			{ 0, 2, 60, 80 },
			{ 0, 0, 0, 0 },
			{ 0, 0, 0, 0 }
	},
	{
			{ 1, 0, 0, 0 },
			{ 1, 0, 0, 0 },
			{ 1, 0, 0, 0 }
	},
	{
			{ 1, 1, 0, 0 },
			{ 1, 1, 0, 0 }
	},
	{
			{ 1, 1, 0, 0 },
			{ 1, 1, 0, 0 }
	},
	{
			{ 1, 1, 0, 0 },
			{ 1, 1, 0, 0 }
	},
	{
			{ 1, 0, 0, 0 },
			{ 1, 0, 0, 0 },
			{ 1, 0, 0, 0 },
			{ 1, 0, 0, 0 },
			{ 1, 0, 0, 0 },
			{ 1, 0, 0, 0 },
			{ 1, 0, 0, 0 }
	}
	};

	public static final int[][] CELL_CONFIG = new int[][] {
    {-10, -12, 45}, {-12, -10, 55}, {-10, -37, 110},
    {-30, -30, 150}, {-10, -25, 50}, {  5, -20,  81},
    {-12, -25, 140}, {  0, -18,  60}
	};

	/**
	 * Filled on the first loadMap call and reused afterwards.
	 */
	private static Class midletClass;

	/**
	 * Returns true only if the resource was read completely and loadMapData accepted it; any
	 * Exception, including a missing resource (getResourceAsStream then gives null and available()
	 * throws), yields false.
	 */
	public static boolean loadMap(String resourcePath, boolean skipUnits) {
		DataInputStream resourceReader = null;
		boolean success = false;
		try {
			// The class is looked up by name only once and cached in midletClass; a
			// NoClassDefFoundError from loadClass is an Error, so the catch below does not stop
			// it.
			resourceReader = new DataInputStream(
					(midletClass == null ? (midletClass = loadClass("midlet")) : midletClass)
							.getResourceAsStream(resourcePath));
			// The buffer is sized from available(); if fewer bytes actually arrive, readFully
			// throws EOFException and the load reports false.
			byte[] mapBytes = new byte[resourceReader.available()];
			resourceReader.readFully(mapBytes);
			success = loadMapData(mapBytes, skipUnits);
		} catch (Exception e) {
			success = false;
		} finally {
			try {
				if (resourceReader != null) {
					resourceReader.close();
				}
			} catch (Exception e1) {
				// suppressed stream errors
			}
		}
		return success;
	}

	private static boolean loadMapData(byte[] mapBytes, boolean skipUnits) {
		ByteArrayInputStream memoryStream = null;
		DataInputStream dataStream = null;
		ByteArrayInputStream sectionMemory = null;
		DataInputStream sectionStream = null;

		// Counters are replaced before parsing so each load starts from zero; placeBuildings
		// writes indexes up to 13, within these 14 entries.
		Stats.counts = new int[14];

		try {
			memoryStream = new ByteArrayInputStream(mapBytes);
			dataStream = new DataInputStream(memoryStream);

			// Any other first byte returns false before the game is reset.
			byte magic = dataStream.readByte();
			if (magic == -87) {
				byte version = dataStream.readByte();
				// Versions below 2 only print a message and return false, leaving the game state
				// as it was apart from the fresh counters.
				if (version >= 2) {
					// Four bytes are skipped without being used.
					dataStream.readInt();
					Game.mapWidth = dataStream.readByte();
					Game.mapHeight = dataStream.readByte();

					// The reset runs before any section writes tiles, anchors, pickups or packets,
					// so nothing from an earlier map survives into the new one.
					Game.current.reset(true, true);

					// The file stores the section block before the header, each preceded by an int
					// length; the block is buffered here and parsed only after the header, so
					// keepBuildings and the tileset are already set when section 4 runs.
					int blockLength = dataStream.readInt();
					byte[] blockData = new byte[blockLength];
					dataStream.read(blockData, 0, blockLength);

					sectionMemory = new ByteArrayInputStream(blockData);
					sectionStream = new DataInputStream(sectionMemory);

					int headerLength = dataStream.readInt();
					byte[] headerData = new byte[headerLength];
					dataStream.read(headerData, 0, headerLength);

					// The header needs at least two bytes, and three in a campaign; a shorter
					// header throws and the load fails.
					Game.setTileset(headerData[0]);
					Game.mapStyle = headerData[1];
					Game.keepBuildings = false;

					// Outside a campaign keepBuildings stays false whatever the header holds.
					if (Game.isCampaign()) {
						Game.keepBuildings = headerData[2] == 1;
					}

					processSections(sectionStream, skipUnits);

					sectionStream.close();
					sectionMemory.close();

					// Reached only after every section parsed without an exception.
					Stats.refresh();
					return true;
				} else {
					System.out.println("OLD MAP FORMAT!");
				}
			}
			return false;
		} catch (Exception e) {
			return false;
		} finally {
			try {
				if (sectionStream != null) {
					sectionStream.close();
				}
				if (sectionMemory != null) {
					sectionMemory.close();
				}
				if (dataStream != null) {
					dataStream.close();
				}
				if (memoryStream != null) {
					memoryStream.close();
				}
			} catch (Exception e2) {
				// ignore
			}
		}
	}

	/**
	 * The loop ends only when safeRead can no longer read a type byte. A type other than 0 to 4
	 * consumes no data, so the next byte is read as another section type.
	 */
	private static void processSections(DataInputStream input, boolean skipUnits) throws IOException {
		int sectionType;
		while (true) {
			sectionType = safeRead(input);
			if (sectionType == Integer.MIN_VALUE) {
				return;
			}
			switch (sectionType) {
				case 0:
					// Tiles are stored column by column, x outer and y inner, one byte each. A
					// positive byte is replaced by a random frame: with a 1 in 4 chance
					// nextInt(9)+27+1 gives 28..36 (e.g. 3 gives 31), otherwise nextInt(6)+1 gives
					// 1..6. Zero and negative bytes are stored unchanged.
					for (int tileX = 0; tileX < Game.mapWidth; tileX++) {
						for (int tileY = 0; tileY < Game.mapHeight; tileY++) {
							int entry = input.readByte();
							if (entry > 0) {
								if (GameHelper.random.nextInt(4) == 0) {
									entry = GameHelper.random.nextInt(9) + 27;
								} else {
									entry = GameHelper.random.nextInt(6);
								}
								entry++;
							}
							Game.tiles[tileX][tileY].frame = entry;
						}
					}
					break;
				case 1:
					// Same tile order as section 0. A positive wall byte overrides the frame with
					// byte+6 (2 gives 8), so this section must come after section 0 to keep its
					// frames, while wall always receives the raw byte, zero included.
					for (int tileX = 0; tileX < Game.mapWidth; tileX++) {
						for (int tileY = 0; tileY < Game.mapHeight; tileY++) {
							int entry = input.readByte();
							if (entry > 0) {
								Game.tiles[tileX][tileY].frame = entry + 6;
							}
							Game.tiles[tileX][tileY].wall = entry;
						}
					}
					break;
				case 2:
					// Each record is x, y and kind, followed by two more bytes (h, w) unless kind
					// is -1.
					int specialCount = input.readShort();
					for (int idx = 0; idx < specialCount; idx++) {
						int tx = input.readByte();
						int ty = input.readByte();
						int kind = input.readByte();
						int h;
						int w;
						if (kind != -1) {
							h = input.readByte();
							w = input.readByte();
						} else {
							h = 0;
							w = 0;
						}
						if (kind == 1) {
							Game.registerType(0);
						}
						if (kind == 3) {
							Game.registerType(2);
						}
						if (kind == 5) {
							Game.registerType(3);
						}
						if (kind == 7) {
							Game.registerType(4);
						}
						// Kind 2 puts two kind-0 anchors at x and x+2 on the same row; x+2 outside
						// the map throws and fails the load.
						if (kind == 2) {
							Game.tiles[tx][ty].anchor = new Actor((byte) 0, (byte) 0, (byte) tx, (byte) ty, (byte) w);
							Game.tiles[tx + 2][ty].anchor = new Actor((byte) 0, (byte) 0, (byte) (tx + 2), (byte) ty, (byte) w);
						} else if (!(kind == -1 && Game.tiles[tx][ty].anchor != null)) {
							// These two level and tile combinations get no anchor.
							if (GameHelper.activeLevel == 7 && tx == 5 && ty == 29) {
								// skip
							} else if (GameHelper.activeLevel == 17 && tx == 10 && ty == 10) {
								// skip
							} else {
								Game.tiles[tx][ty].anchor = new Actor((byte) kind, (byte) h, (byte) tx, (byte) ty, (byte) w);
							}
						}
					}
					break;
				case 3:
					// Each record is six bytes: pixel x and y as shorts, then pickup type and
					// variant. Tiles are 30 pixels, so x 95, y 52 falls on tile (3,1) with a y
					// offset of 22, which selects the lower slot list.
					int entryCount = input.readInt();
					for (int m = 0; m < entryCount; m++) {
						int xPos = input.readShort();
						short yPos = input.readShort();
						int pickupType = input.readByte();
						int variant = input.readByte();
						int tileX = xPos / 30;
						int tileY = yPos / 30;
						int animation = PICKUP_DATA[pickupType][variant][0];

						// Only rows whose field 0 is 1 pass; with reducedPickups on, only types 2
						// to 5 are kept.
						if (animation != 0 && animation == 1 && (!Game.reducedPickups || pickupType == 3 || pickupType == 4 || pickupType == 5 || pickupType == 2)) {
							boolean placeAtCenter = false;
							int orientation = PICKUP_DATA[pickupType][variant][1];
							// When this placeholder anchor is created, the pickup always goes to
							// the lower list regardless of its y offset.
							if ((orientation == 1 || orientation == 3) && Game.tiles[tileX][tileY].anchor == null) {
								Game.tiles[tileX][tileY].anchor = new Actor((byte) -1, (byte) 0, (byte) tileX, (byte) tileY, (byte) 0);
								placeAtCenter = true;
							}

							// the vertical position inside the tile picks the slot list
							int[] targetArray;
							if (yPos % 30 < 22 && !placeAtCenter) {
								if (Game.tiles[tileX][tileY].upperSlots == null) {
									Game.tiles[tileX][tileY].upperSlots = new int[] { -1, -1, -1 };
								}
								targetArray = Game.tiles[tileX][tileY].upperSlots;
							} else {
								if (Game.tiles[tileX][tileY].lowerSlots == null) {
									Game.tiles[tileX][tileY].lowerSlots = new int[] { -1, -1, -1 };
								}
								targetArray = Game.tiles[tileX][tileY].lowerSlots;
							}

							// Each list holds at most three indexes into Game.pickups, with -1
							// marking a free slot; a pickup arriving at a full list is dropped
							// without being counted or added.
							for (int id = 0; id < targetArray.length; id++) {
								if (targetArray[id] == -1) {
									registerPickupType(pickupType);
									Game.pickups.addElement(new Pickup((byte) pickupType, (byte) variant, xPos, yPos));
									targetArray[id] = Game.pickups.size() - 1;
									break;
								}
							}
						}
					}
					break;
				case 4:
					// Each record is type, cell x, cell y, a length byte and that many data bytes;
					// a negative length throws and fails the load.
					int unitCount = input.readInt();
					for (int unit = 0; unit < unitCount; unit++) {
						int objectType = input.readByte();
						byte cellX = input.readByte();
						byte cellY = input.readByte();
						byte[] unitData = new byte[input.readByte()];
						for (int idx = 0; idx < unitData.length; idx++) {
							unitData[idx] = input.readByte();
						}

						// Spawners read eleven data bytes and never become packets. Code 2 is
						// rewritten to 3 first, so it registers type 12 and the spawner receives
						// 3.
						if (objectType == 0) {
							if (unitData[0] == 2) {
								unitData[0] = 3;
							}
							if (unitData[0] == 1) {
								Game.registerType(6);
							}
							if (unitData[0] == 4) {
								Game.registerType(7);
							}
							if (unitData[0] == 8) {
								Game.registerType(6);
							}
							if (unitData[0] == 5) {
								Game.registerType(6);
								Game.registerType(8);
							}
							if (unitData[0] == 7) {
								Game.registerType(6);
								Game.registerType(9);
							}
							if (unitData[0] == 6) {
								Game.registerType(6);
								Game.registerType(10);
							}
							if (unitData[0] == 2) {
								Game.registerType(11);
							}
							if (unitData[0] == 3) {
								Game.registerType(12);
							}
							if (unitData[0] == 9) {
								Game.registerType(18);
							}
							UnitSpawner spawner = new UnitSpawner(cellX, cellY, unitData[0], unitData[1], unitData[2], unitData[3], unitData[4], unitData[5], unitData[6] == 1, unitData[7], unitData[8] == 1, unitData[9] == 1, unitData[10] == 1);
							// A code-9 spawner on an unblocked cell also gets a kind -1 anchor
							// carrying the object type and an animator.
							if (unitData[0] == 9 && !Actor.isBlocked(cellX, cellY)) {
								Game.tiles[cellX][cellY].anchor = new Actor((byte) -1, (byte) objectType, cellX, cellY, (byte) 0);
								spawner.animator = new Animator(Game.markerImage);
							}
							continue;
						} else if (objectType == 1) {
							// Start-phase units are created here and the record still falls
							// through to the packet at the end of the loop.
							placeUnits(unitData, cellX, cellY, skipUnits, true);
						} else {
							if (objectType == 3) {
								placeBuildings(unitData, cellX, cellY, skipUnits, true);
								// The building record is kept as a packet unless units are skipped
								// and buildings are not kept.
								if (!skipUnits || Game.keepBuildings) {
									Game.packets.addElement(new Packet((byte) objectType, cellX, cellY, unitData));
								}
								continue;
							}
							if (objectType == 2) {
								// Codes of 4 and above are stored only as a packet; lower codes
								// create a type-1 building and also reach the final packet.
								if (unitData[0] >= 4) {
									Game.packets.addElement(new Packet((byte) objectType, cellX, cellY, unitData));
									continue;
								}
								new Building((byte) 1, cellX, cellY, false);
							}

							if (objectType == 4 || objectType == 5) {
								// These records are dropped unless GameHelper.mode is 2, in which
								// case they become packets.
								if (GameHelper.mode != 2) {
									continue;
								}
							}
							if (objectType == 6) {
								if (unitData[0] == 0) {
									Creature.create((byte) -1, cellX, cellY, null, null);
								}
								if (unitData[0] == 1) {
									Creature.create((byte) -2, cellX, cellY, null, null);
								}
								if (unitData[0] == 2) {
									Creature.create((byte) -3, cellX, cellY, null, null);
								}
							}
							if (objectType == 7) {
								// Triggers read fifteen data bytes and never become packets;
								// outside a campaign codes 3 and 4 are dropped entirely.
								if (!Game.isCampaign() && (unitData[0] == 3 || unitData[0] == 4)) {
									continue;
								}
								if (unitData[0] == 5) {
									Game.registerType(17);
								}
								new MapTrigger(cellX, cellY, unitData[0], unitData[1], unitData[2], unitData[3], unitData[4], unitData[5], unitData[6], unitData[7], unitData[8] == 1, unitData[9] == 1, unitData[10] == 1, unitData[11], unitData[12], unitData[13] == 1, unitData[14]);
								continue;
							}
							if (objectType == 8) {
								// Only code 0 with a loaded particle image makes an emitter, at
								// the cell centre: cell (2,3) gives (75,105). A delay byte of 4
								// gives 100; zero or negative gives -1.
								int emitterRadius = 5;
								Effect particleTemplate = null;
								if (unitData[0] == 0 && Game.particleImage != null) {
									particleTemplate = new Effect((byte) 0, Game.particleImage, 10, 0, 0, 0, -5);
									emitterRadius = 10;
								}
								if (particleTemplate != null) {
									int delay = -1;
									if (unitData[4] > 0) {
										delay = unitData[4] * 25;
									}
									Spawner emitter = new Spawner(null, cellX * 30 + 15, cellY * 30 + 15, unitData[1], unitData[2], emitterRadius, delay, particleTemplate);
									emitter.halted = unitData[3] != 0;
								}
								continue;
							}
						}

						// Reached by types 1 and 6, type 2 with a code below 4, types 4 and 5 in
						// mode 2, and any type not handled above.
						Game.packets.addElement(new Packet((byte) objectType, cellX, cellY, unitData));
					}
					break;
			}
		}
	}

	// returns Integer.MIN_VALUE once no further section byte can be read
	private static int safeRead(DataInputStream input) {
		// A byte is -128..127, so Integer.MIN_VALUE cannot be mistaken for a real section type.
		try {
			return input.readByte();
		} catch (Exception e) {
			return Integer.MIN_VALUE;
		}
	}

	/**
	 * Only pickup types 3, 4 and 5 are counted, as registered types 13, 14 and 15.
	 */
	private static void registerPickupType(int pickupType) {
		if (pickupType == 3) {
			Game.registerType(13);
		} else if (pickupType == 4) {
			Game.registerType(14);
		} else if (pickupType == 5) {
			Game.registerType(15);
		}
	}

	/**
	 * unitData[1] picks the phase: with isStart true, entries with 0 are skipped; with isStart
	 * false, entries with 1 are skipped; any other value is placed in both. Code 0 is also skipped
	 * when playerUnitsOnly is set. Codes 3 to 6 create the same creature, and 4 to 6 additionally
	 * stop roaming and approach with 1 to 3.
	 */
	public static void placeUnits(byte[] unitData, int tileX, int tileY, boolean playerUnitsOnly, boolean isStart) {
		boolean valid = true;
		if (isStart && unitData[1] == 0) {
			valid = false;
		}
		if (!isStart && unitData[1] == 1) {
			valid = false;
		}
		if (unitData[0] == 0 && !playerUnitsOnly && valid) {
			Creature.create((byte) 11, (byte) tileX, (byte) tileY, null, null);
			Stats.counts[11]++;
		}
		if (unitData[0] == 1 && valid) {
			Creature.create((byte) 10, (byte) tileX, (byte) tileY, null, null);
			Stats.counts[10]++;
		}
		if (unitData[0] == 2 && valid) {
			Creature.create((byte) 13, (byte) tileX, (byte) tileY, null, null);
		}
		if ((unitData[0] == 3 || unitData[0] == 4 || unitData[0] == 5 || unitData[0] == 6) && valid) {
			Creature hero = Creature.create((byte) 5, (byte) tileX, (byte) tileY, null, null);
			if (unitData[0] > 3) {
				hero.roaming = false;
				hero.approach((byte) (unitData[0] - 3), null);
			}
		}
	}

	/**
	 * buildingData[2] selects the phase the same way as in placeUnits, and buildingData[1] of 1
	 * sets the building's flag. Every code builds only when not playerBuildingsOnly and valid.
	 */
	public static void placeBuildings(byte[] buildingData, int tileX, int tileY, boolean playerBuildingsOnly, boolean isStart) {
		boolean valid = true;
		if (isStart && buildingData[2] == 0) {
			valid = false;
		}
		if (!isStart && buildingData[2] == 1) {
			valid = false;
		}
		if (buildingData[0] == 0 && !playerBuildingsOnly && valid) {
			new Building((byte) 2, (byte) tileX, (byte) tileY, buildingData[1] == 1);
		}
		if (buildingData[0] == 1 && !playerBuildingsOnly && valid) {
			new Building((byte) 3, (byte) tileX, (byte) tileY, buildingData[1] == 1);
		}
		if (buildingData[0] == 2 && !playerBuildingsOnly && valid) {
			new Building((byte) 4, (byte) tileX, (byte) tileY, buildingData[1] == 1);
		}
		if (buildingData[0] == 3 && !playerBuildingsOnly && valid) {
			new Building((byte) 5, (byte) tileX, (byte) tileY, buildingData[1] == 1);
		}
		if (buildingData[0] == 4) {
			if (!playerBuildingsOnly && valid) {
				new Building((byte) 7, (byte) tileX, (byte) tileY, buildingData[1] == 1);
			}
			// Codes 4, 5, 6, 8, 10, 11 and 12 are counted in Stats.counts even when no building is
			// created, e.g. code 4 always increments counts[2].
			Stats.counts[2]++;
		}
		if (buildingData[0] == 5) {
			if (!playerBuildingsOnly && valid) {
				new Building((byte) 8, (byte) tileX, (byte) tileY, buildingData[1] == 1);
			}
			Stats.counts[5]++;
		}
		if (buildingData[0] == 6) {
			if (!playerBuildingsOnly && valid) {
				new Building((byte) 9, (byte) tileX, (byte) tileY, buildingData[1] == 1);
			}
			Stats.counts[3]++;
		}
		if (buildingData[0] == 7 && !playerBuildingsOnly && valid) {
			new Building((byte) 10, (byte) tileX, (byte) tileY, buildingData[1] == 1);
		}
		if (buildingData[0] == 8) {
			if (!playerBuildingsOnly && valid) {
				new Building((byte) 11, (byte) tileX, (byte) tileY, buildingData[1] == 1);
			}
			Stats.counts[0]++;
		}
		if (buildingData[0] == 9 && !playerBuildingsOnly && valid) {
			new Building((byte) 12, (byte) tileX, (byte) tileY, buildingData[1] == 1);
		}
		if (buildingData[0] == 10) {
			if (!playerBuildingsOnly && valid) {
				new Building((byte) 13, (byte) tileX, (byte) tileY, buildingData[1] == 1);
			}
			Stats.counts[7]++;
		}
		if (buildingData[0] == 11) {
			if (!playerBuildingsOnly && valid) {
				new Building((byte) 14, (byte) tileX, (byte) tileY, buildingData[1] == 1);
			}
			Stats.counts[12]++;
		}
		if (buildingData[0] == 12) {
			if (!playerBuildingsOnly && valid) {
				new Building((byte) 15, (byte) tileX, (byte) tileY, buildingData[1] == 1);
			}
			Stats.counts[13]++;
		}
		if (buildingData[0] == 13 && !playerBuildingsOnly && valid) {
			new Building((byte) 17, (byte) tileX, (byte) tileY, buildingData[1] == 1);
		}
	}

	/**
	 * Bytes are cast to chars one by one until CR, ';' or end of stream. After a CR one more byte
	 * is consumed, and after ';' the rest up to the next CR or ';' is discarded; e.g. "a=1;note"
	 * then CR returns "a=1". The text is trimmed, and null comes back only at end of stream with
	 * nothing read.
	 */
	public static String readLine(DataInputStream stream) throws IOException {
		String line = "";
		int read;
		while ((read = stream.read()) != -1 && read != 13 && read != 59) {
			line += (char) read;
		}
		if (read == 13) {
			stream.read();
			return line.trim();
		}
		if (read == 59) {
			while ((read = stream.read()) != -1 && read != 13
					&& read != 59) {
			}
		} else if (read == -1 && line.equals("")) {
			return null;
		}
		return line.trim();
	}

	/**
	 * ClassNotFoundException is rethrown as NoClassDefFoundError, an Error rather than an
	 * Exception, so loadMap's catch does not turn it into false.
	 */
	private static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
