/*
 * Parses a packed sprite resource into a BattleInfo tree of image ids, groups, layers, cards and
 * parts, then steps, hit-tests and draws those layers. loadSprite fills the tree once and sets
 * loaded; releaseSprite drops it and releases each image id through imageLoader. A Record marks
 * one animation's place, and advanceFrame or advanceLayer move it through a group by each layer's
 * duration. The draw methods look up a layer, load each part's image by id and place its source
 * region at the part's offset. bindServices must run before anything that uses imageLoader,
 * painter or screenRenderer.
 */
package velmevio;

public final class SpriteRenderer {
	/**
	 * App.instance is read once here; the services themselves are copied from it later by
	 * bindServices.
	 */
	private App game;
	private ByteReader byteReader;
	private ImageLoader imageLoader;
	private Painter painter;

	private ScreenRenderer screenRenderer;

	/**
	 * App.instance must already be set when this runs.
	 */
	public SpriteRenderer() {
		game = App.instance;
	}

	/**
	 * This must run before any drawing or release, because imageLoader, painter and
	 * screenRenderer are null until then.
	 */
	public final void bindServices() {
		byteReader = game.byteReader;
		imageLoader = game.imageLoader;
		painter = game.painter;
		screenRenderer = game.screenRenderer;
	}
	
	/**
	 * Scratch copy of the current image bytes during loadSprite; it starts at 768 bytes and is
	 * replaced by a larger array when an image is longer, never shrunk.
	 */
	private byte[] buffer = new byte[768];

	/**
	 * Reads fields in this order, with counts as 1 byte, ids, lengths and durations as 2 bytes and
	 * coordinates as 4: image count, then per image an id, a length and that many bytes; group
	 * count; per group a layer count; per layer a duration, a card count and cards (key, x, y,
	 * width, height), then a part count and parts (image index, source x, y, width, height,
	 * opacity, mirror flag, offset x, y).
	 */
	public final void loadSprite(String name, int index, BattleInfo info) {
		// A loaded info is skipped, so a second call does nothing until releaseSprite clears
		// loaded.
		if (info.loaded) {
			return;
		}

		byte[] data;

		// If the resource cannot be loaded the info stays unloaded and untouched.
		if ((data = ByteReader.load(name, index)) == null) {
			return;
		}
		
		int offset = 0;

		info.imageCount = (short) ByteReader.readInt(data, 0, 1);
		offset += 1;

		// With no images the method returns before reading groups, leaving imageCount set but
		// loaded false.
		if (info.imageCount <= 0) {
			return;
		}

		info.imageIds = new short[info.imageCount];
		int idIndex = 0;

		for (int image = 0; image < info.imageCount; image++) {
			int value;

			value = ByteReader.readInt(data, offset, 2);
			offset += 2;
			
			info.imageIds[idIndex] = (short) value;
			idIndex++;
			value = ByteReader.readInt(data, offset, 2);
			offset += 2;

			// A zero length means no image bytes follow, so the offset moves straight on to the
			// next entry.
			if (value > 0) {
				// the image bytes are copied into the shared buffer, grown to the longest image
				if (buffer.length < value) {
					buffer = new byte[value];
				}
				
				for (int i = 0; i < value; i++) {
					buffer[i] = data[offset + i];
				}
				
				offset += value;
			}
		}

		info.groupCount = (byte) ByteReader.readInt(data, offset, 1);
		offset += 1;

		if (info.groupCount > 0) {
			// With a group count of zero, groups is not assigned and the group loop is skipped.
			info.groups = new Group[info.groupCount];

			for (int groupIndex = 0; groupIndex < info.groupCount; ++groupIndex) {
				info.groups[groupIndex] = new Group();
				Group group;

				info.groups[groupIndex].count = (short) ByteReader.readInt(
						data, offset, 1);

				group = info.groups[groupIndex];
				offset += 1;

				// items is allocated even for a count of zero, so an empty group still has a
				// non-null array.
				group.items = new Layer[group.count];

				for (int layerIndex = 0; layerIndex < group.count; ++layerIndex) {
					group.items[layerIndex] = new Layer();

					Layer layer;

					layer = group.items[layerIndex];
					// duration is the number of advance calls the layer stays on; see
					// advanceFrame.
					layer.duration = ByteReader.readInt(data,
							offset, 2);
					offset += 2;

					layer.cardCount = (short) ByteReader.readInt(data,
							offset, 1);
					offset += 1;

					// Cards are the layer's collision boxes; their key decides which pairs
					// checkCollision tests.
					if (layer.cardCount > 0) {
						Card[] cards = new Card[layer.cardCount];
						layer.cards = cards;

						for (int cardIndex = 0; cardIndex < layer.cardCount; ++cardIndex) {
							cards[cardIndex] = new Card();

							Card card;

							Rect area;

							card = cards[cardIndex];
							// The card's own value Rect is filled in place rather than replaced.
							area = cards[cardIndex].value;

							card.key = (short) ByteReader.readInt(data, offset,
									1);
							offset += 1;

							area.x = ByteReader.readInt(data, offset, 4);
							offset += 4;
							area.y = ByteReader.readInt(data, offset, 4);
							offset += 4;
							area.width = ByteReader.readInt(data, offset, 4);
							offset += 4;
							area.height = ByteReader.readInt(data, offset, 4);
							offset += 4;
						}
					}

					layer.partCount = (byte) ByteReader.readInt(data, offset,
							1);
					offset += 1;

					// Layer bounds are recomputed only when the layer has parts; a part-less layer
					// keeps the bounds the Layer object started with.
					if (layer.partCount > 0) {
						Part[] parts;

						parts = new Part[layer.partCount];
						layer.parts = parts;

						for (int partIndex = 0; partIndex < layer.partCount; ++partIndex) {
							layer.parts[partIndex] = new Part();

							Part part;

							Rect source;

							part = layer.parts[partIndex];
							source = layer.parts[partIndex].source;

							// imageIndex is a position in info.imageIds, not an image id; the draw
							// methods map it to the id.
							part.imageIndex = (short) ByteReader.readInt(data,
									offset, 1);
							offset += 1;

							source.x = ByteReader.readInt(data, offset, 4);
							offset += 4;
							source.y = ByteReader.readInt(data, offset, 4);
							offset += 4;
							source.width = ByteReader.readInt(data, offset, 4);
							offset += 4;
							source.height = ByteReader.readInt(data, offset, 4);
							offset += 4;
							// The raw byte is rescaled at the end of this loop: 255 becomes 32,
							// 128 becomes 16 (4096 / 255 rounded down), 0 stays 0; the draw
							// methods compare it with 32 and 0.
							part.opacity = (short) ByteReader.readInt(data,
									offset, 1);
							offset += 1;

							boolean mirrorFlag;
							// Any nonzero byte counts as mirrored.
							mirrorFlag = ByteReader.readInt(data, offset, 1) != 0;
							offset += 1;

							if (mirrorFlag) {
								part.mirrored = true;
							} else {
								part.mirrored = false;
							}

							// bounds.x and bounds.y are the part's offset from the draw origin;
							// its size comes from source.width and source.height.
							part.bounds.x = ByteReader.readInt(data, offset, 4);
							offset += 4;
							part.bounds.y = ByteReader.readInt(data, offset, 4);
							offset += 4;

							// scale opacity from 0..255 down to 0..32
							part.opacity = (short) ((part.opacity << 5) / 255);
						}

						// Sentinels start outside the expected offsets; with parts at x = -5
						// (width 20) and x = 3 (width 10), minX ends at -5, maxX at 15 and the
						// layer width at 20.
						int minX = 10000, minY = 10000, maxX = -10000, maxY = -10000;

						// bounding box of all parts of the layer
						for (int i = 0; i < layer.partCount; ++i) {
							if (parts[i].bounds.x < minX) {
								minX = parts[i].bounds.x;
							}

							if (maxX < parts[i].bounds.x + parts[i].source.width) {
								maxX = parts[i].bounds.x + parts[i].source.width;
							}

							if (minY > parts[i].bounds.y) {
								minY = parts[i].bounds.y;
							}

							if (maxY < parts[i].bounds.y + parts[i].source.height) {
								maxY = parts[i].bounds.y + parts[i].source.height;
							}
						}

						layer.bounds.x = minX;
						layer.bounds.y = minY;
						layer.bounds.width = maxX - minX;
						layer.bounds.height = maxY - minY;
					}
				}
			}
		}

		// loaded is set only after the whole resource has been read; every early return leaves it
		// false.
		info.loaded = true;
	}
	
	/**
	 * Clears loaded first, drops the group, layer, part and card arrays, then releases each image
	 * id through imageLoader; a null or unloaded info is ignored.
	 */
	public final void releaseSprite(BattleInfo info) {
		if (info != null && info.loaded) {
			info.loaded = false;

			for (int groupIndex = 0; groupIndex < info.groupCount; ++groupIndex) {
				Group group;

				int layerIndex;

				group = info.groups[groupIndex];

				for (layerIndex = 0; layerIndex < group.count; ++layerIndex) {
					group.items[layerIndex].parts = null;
					group.items[layerIndex].cards = null;
				}

				group.items = null;
			}

			info.groups = null;

			for (int image = 0; image < info.imageCount; ++image) {
				imageLoader.release(info.imageIds[image]);
			}

			info.imageIds = null;
		}
	}
	
	/**
	 * Only the upper bound is checked, so callers pass a non-negative index; past the last group
	 * it returns null.
	 */
	public static Group getGroup(BattleInfo info, int index) {
		if (index >= info.groupCount) {
			return null;
		}

		return info.groups[index];
	}

	/**
	 * Returns null when either index is past its count.
	 */
	private Layer getLayer(BattleInfo info, int groupIndex, int layerIndex) {
		Group group;
		if ((group = getGroup(info, groupIndex)) == null) {
			return null;
		} else {
			return layerIndex >= group.count ? null : group.items[layerIndex];
		}
	}

	/**
	 * With flip set the box is mirrored about x = 0: x = -5, width 20 gives x = -15. The mirrored
	 * copy lives in layer.scratch and is overwritten by the next flipped call on that layer;
	 * without flip the stored layer.bounds itself is returned, so changing it changes the layer.
	 */
	public final Rect getBoundsAt(BattleInfo info, Record anim, boolean flip) {
		Layer layer = this.getLayerAt(info, anim);
		Rect bounds = layer.bounds;
		
		if (flip) {
			int flippedX = -bounds.x - bounds.width;
			App.setRect(layer.scratch, flippedX, bounds.y, bounds.width, bounds.height);
			
			bounds = layer.scratch;
		}

		return bounds;
	}

	/**
	 * Same as getBoundsAt with explicit indices; out-of-range indices make getLayer return null
	 * and reading bounds then throws NullPointerException.
	 */
	public final Rect getBounds(BattleInfo info, int group, int frame, boolean flip) {
		
		Layer layer = this.getLayer(info, (short) group, (short) frame);
		Rect bounds = layer.bounds;

		if (flip) {
			int flippedX = -bounds.x - bounds.width;
			
			App.setRect(layer.scratch, flippedX, bounds.y, bounds.width, bounds.height);
			
			bounds = layer.scratch;
		}
		
		return bounds;
	}

	/**
	 * partIndex is not checked against partCount; an index past the array throws.
	 */
	public final Part getPart(BattleInfo info, int groupIndex, int layerIndex, int partIndex) {
		return this.getLayer(info, (short) groupIndex, (short) layerIndex).parts[partIndex];
	}
	
	/**
	 * Returns a new Rect copying the part's source region within its image, not its offset on
	 * screen, so the caller may change it freely.
	 */
	public final Rect getFirstPartBounds(BattleInfo info, int groupIndex, int layerIndex, int partIndex) {
		Part part = this.getPart(info, groupIndex, layerIndex, partIndex);
		Rect r = new Rect();
		
		r.x = part.source.x;
		r.y = part.source.y;
		r.width = part.source.width;
		r.height = part.source.height;
		
		return r;
	}
	
	public final Layer getLayerAt(BattleInfo info, Record anim) {
		return this.getLayer(info, anim.group, anim.layer);
	}

	private Group getGroupAt(BattleInfo info, Record anim) {

		return this.getGroup(info, anim.group);
	}

	/**
	 * An out-of-range group is ignored; a valid one restarts at layer 0 while the tick counters
	 * keep their values.
	 */
	public static void setGroup(BattleInfo info, Record anim, int group) {
		if (group >= info.groupCount) {
			return;
		}

		anim.group = (byte) group;
		
		anim.layer = 0;
	}

	/**
	 * Places each card of both layers at its owner's position, mirrored when that side is flipped,
	 * and tests pairs in which the first card's key is at most 1 and the second's at least 10. The
	 * first pair that game.intersect reports as overlapping ends the search, with overlap passed
	 * along for that test. Returns 0 when no pair overlaps.
	 */
	public final short checkCollision(BattleInfo first, int firstX, int firstY, int firstGroup, int firstFrame, boolean firstFlip, BattleInfo second, int secondX, int secondY, int secondGroup, int secondFrame, boolean secondFlip, Rect overlap) {

		Layer firstLayer, secondLayer;

		firstLayer = this.getLayer(first, firstGroup, firstFrame);
		secondLayer = this.getLayer(second, secondGroup, secondFrame);
		
		// A layer without cards cannot hit, so the pair loops are skipped.
		if (firstLayer.cardCount == 0 || secondLayer.cardCount == 0) {
			return 0;
		}

		short firstCount, secondCount;
		
		firstCount = firstLayer.cardCount;
		firstLayer = this.getLayer(first, firstGroup, firstFrame);
		secondCount = secondLayer.cardCount;
		secondLayer = this.getLayer(second, secondGroup, secondFrame);

		for (int firstIndex = 0; firstIndex < firstCount; ++firstIndex) {
			Card firstCard = firstLayer.cards[firstIndex];

			for (int secondIndex = 0; secondIndex < secondCount; ++secondIndex) {
				Card secondCard = secondLayer.cards[secondIndex];

				// Example: first key 0 against second key 12 is tested and returns 12 on overlap;
				// first key 1 returns 1 whatever the second key.
				if (secondCard.key >= 10 && firstCard.key <= 1) {

					Rect firstRect, secondRect;

					firstRect = new Rect();
					secondRect = new Rect();

					int left;
					int top;

					// A flipped card is mirrored about the owner's x: x = 100, card x = 10, width
					// 20 gives left 70, so the box covers 70 to 90 instead of 110 to 130.
					if (firstFlip) {
						left = -firstCard.value.x + firstX;
						left -= firstCard.value.width;
						top = firstY + firstCard.value.y;

						App.setRect(firstRect, left, top, firstCard.value.width, firstCard.value.height);
					} else {
						App.setRect(firstRect, firstX + firstCard.value.x, firstY + firstCard.value.y, firstCard.value.width, firstCard.value.height);
					}

					if (secondFlip) {
						left = -secondCard.value.x + secondX;
						left -= secondCard.value.width;
						top = secondY + secondCard.value.y;

						App.setRect(secondRect, left, top, secondCard.value.width, secondCard.value.height);
					} else {
						App.setRect(secondRect, secondX + secondCard.value.x, secondY + secondCard.value.y, secondCard.value.width, secondCard.value.height);
					}

					if (game.intersect(overlap, firstRect, secondRect)) {
						return firstCard.key == 1 ? firstCard.key : secondCard.key;
					}
				}
			}
		}

		return 0;
	}

	/**
	 * layerTicks is the tick within the layer and starts at 1. ticks is the total ticks, layer the
	 * layer index, and nextGroup -1 means no pending group.
	 */
	public static void resetState(Record anim) {
		anim.layerTicks = 1;
		anim.ticks = 0;
		anim.layer = 0;
		anim.nextGroup = -1;
	}

	/**
	 * Steps the animation; wraps to the first layer at the end.
	 *
	 * @return true when the group has run through
	 */
	public final boolean advanceFrame(BattleInfo info, Record anim) {
		// A pending group in nextGroup is switched to and reset here, and this call does not tick.
		if (anim.nextGroup >= 0) {
			anim.group = anim.nextGroup;
			resetState(anim);
			return false;
		}

		++anim.ticks;

		// anim.group and anim.layer must be in range, since getLayerAt returns null otherwise and
		// reading duration throws.
		Layer layer = this.getLayerAt(info, anim);

		// anim.layerTicks counts ticks from 1, so a layer with duration 3 moves on at the third call. A
		// duration of 0 or 1 moves on at every call.
		if (layer.duration > anim.layerTicks) {
			++anim.layerTicks;
			
			return false;

		} else {
			anim.layerTicks = 1;

			++anim.layer;

			// Read after the layer increment, using the current anim.group, to detect stepping
			// past the group's last layer.
			Group group = this.getGroupAt(info, anim);

			// With 4 layers, layer reaching 4 wraps to 0 and returns true. anim.ticks, the tick
			// counter, restarts with each cycle.
			if (anim.layer > group.count - 1) {
				anim.ticks = 0;
				anim.layerTicks = 1;
				anim.layer = 0;
				
				return true;
			}
			
			return false;
		}
	}

	/**
	 * Steps the animation; stays on the last layer at the end.
	 *
	 * @return true when the last layer has been reached
	 */
	public final boolean advanceLayer(BattleInfo info, Record anim) {

		// Group and layer are looked up before the pending-group check, so they describe the old
		// group; the switch branch returns without using them.
		Group group = this.getGroupAt(info, anim);

		Layer layer = this.getLayerAt(info, anim);

		// resetState sets nextGroup back to -1, so a pending switch is applied once.
		if (anim.nextGroup >= 0) {
			anim.group = anim.nextGroup;
			resetState(anim);
			return false;
		}

		++anim.ticks;
		
		// Same duration rule as advanceFrame: a duration of 3 holds the layer for three calls.
		if (layer.duration > anim.layerTicks) {
			
			++anim.layerTicks;
			
			return false;
		} else {
			anim.layerTicks = 1;
			++anim.layer;

			// This holds on the last layer and returns true at the end of every later duration,
			// while anim.ticks keeps counting.
			if (anim.layer > group.count - 1) {
				--anim.layer;
				
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Checks both indices against their counts and draws the red-crossed placeholder instead of
	 * failing; negative indices are not caught here.
	 */
	public final void drawFrame(BattleInfo info, int group, int frame, int x, int y, boolean flip) {
		if (group >= info.groupCount) {
			this.drawMissingFrame(x, y);
			return;
		}

		if (frame >= this.getGroup(info, group).count) {
			this.drawMissingFrame(x, y);
			return;
		}

		this.drawParts(info, (short) group, (short) frame, x, y, flip);
	}

	/**
	 * Same as drawFrame, reading group and layer from the Record.
	 */
	public final void drawAnim(BattleInfo info, Record anim, int x, int y, boolean flip) {

		if (anim.group >= info.groupCount) {
			this.drawMissingFrame(x, y);
			return;
		}

		Group group = this.getGroupAt(info, anim);

		if (anim.layer >= group.count) {
			this.drawMissingFrame(x, y);
			return;
		}

		this.drawParts(info, anim.group, anim.layer, x, y, flip);
	}

	/**
	 * Each part's image is loaded by id and drawn at the origin plus its offset, with its opacity
	 * as the alpha. Bit 32 is set when opacity is above 0, and bit 2048 when exactly one of flip
	 * and part.mirrored holds, so the two cancel out in the flags.
	 */
	public final void drawParts(BattleInfo info, int group, int layerIndex, int x, int y, boolean flip) {
		Layer layer;

		layer = this.getLayer(info, group, layerIndex);

		int partCount;
		partCount = layer.partCount;

		for (int i = 0; i < partCount; ++i) {
			Part part = this.getPart(info, group, layerIndex, (byte) i);

			Sprite sprite;

			sprite = imageLoader.load(info.imageIds[part.imageIndex], true);

			int opacity = part.opacity;

			// Flipped parts mirror their offset about x: x = 100, offset 10, width 20 gives x1 =
			// 100 - 10 - 19 = 71.
			if (flip) {
				int x1 = -part.bounds.x + x;
				x1 -= part.source.width - 1;
				int y1 = y + part.bounds.y;

				if (part.mirrored) {
					painter.drawImage(x1, y1, part.source.width,
							part.source.height, sprite, part.source.x,
							part.source.y, 0, opacity, opacity > 0 ? 32 : 0);
				} else {
					painter.drawImage(x1, y1, part.source.width, part.source.height, sprite, part.source.x, part.source.y, 0,
							opacity, 2048 | (opacity > 0 ? 32 : 0));
				}
			} else if (part.mirrored) {
				painter.drawImage(x + part.bounds.x, y + part.bounds.y, part.source.width,
						part.source.height, sprite, part.source.x, part.source.y,
						0, opacity, 2048 | (opacity > 0 ? 32 : 0));
			} else {
				painter.drawImage(x + part.bounds.x, y + part.bounds.y, part.source.width,
						part.source.height, sprite, part.source.x, part.source.y,
						0, opacity, opacity > 0 ? 32 : 0);
			}
		}
	}

	/**
	 * Like drawParts, but mode and alpha come from the caller and part opacity only affects flags:
	 * a part below opacity 32 sets bit 32, and because flags is reused across the loop, the bit
	 * stays set for every later part.
	 */
	public final void drawPartsTinted(BattleInfo info, int group, int layerIndex, int x, int y, boolean flip, int mode, int alpha, int flags) {

		Layer layer;

		layer = this.getLayer(info, group, layerIndex);

		int partCount;
		partCount = layer.partCount;

		for (int i = 0; i < partCount; ++i) {
			Part part = this.getPart(info, group, layerIndex, i);

			Sprite sprite;

			sprite = imageLoader.load(info.imageIds[part.imageIndex], true);

			int opacity = part.opacity;

			if (opacity < 32) {
				flags |= 32;
			}

			if (flip) {
				int x1 = -part.bounds.x + x;
				x1 -= part.source.width - 1;
				int y1 = y + part.bounds.y;

				if (part.mirrored) {
					painter.drawImage(x1, y1, part.source.width, part.source.height, sprite, part.source.x, part.source.y, mode, alpha, flags);
				} else {
					painter.drawImage(x1, y1, part.source.width, part.source.height, sprite, part.source.x, part.source.y, mode, alpha,
							2048 | flags);
				}
			} else if (part.mirrored) {
				painter.drawImage(x + part.bounds.x, y + part.bounds.y, part.source.width,
						part.source.height, sprite, part.source.x, part.source.y,
						mode, alpha, 2048 | flags);
			} else {
				painter.drawImage(x + part.bounds.x, y + part.bounds.y, part.source.width,
						part.source.height, sprite, part.source.x, part.source.y,
						mode, alpha, flags);
			}
		}
	}
	
	/**
	 * Out-of-range indices throw in getBounds before anything is drawn; with flip false that call
	 * only reads the layer, and drawPartsTinted does the drawing.
	 */
	public final void drawFrameTinted(BattleInfo info, int group, int layerIndex, int x, int y, boolean flip, int mode, int alpha, int flags, int extra) {
		this.getBounds(info, group, layerIndex, false);
		
		this.drawPartsTinted(info, group, layerIndex, x, y, flip, mode, alpha, flags);
	}

	/**
	 * Draws a small red-crossed box in place of a missing frame.
	 */
	private void drawMissingFrame(int x, int y) {
		painter.fillRect(x, y, 10, 10, painter.rgb(255, 0, 0));
		painter.fillRect(x + 1, y + 1, 8, 8, painter.rgb(255, 255, 255));
		// The two lines run from (x + 2, y + 2) to (x + 7, y + 7) and across, forming an X inside
		// the white 8 by 8 square.
		painter.drawLine(x + 2, y + 2, x + 2 + 5, y + 2 + 5, painter
				.rgb(255, 0, 0));
		painter.drawLine(x + 2 + 5, y + 2, x + 2, y + 2 + 5, painter
				.rgb(255, 0, 0));
	}

	/**
	 * Draws each part at the origin plus its offset with mode 0 and alpha 32; positions are not
	 * mirrored, and bit 2048 comes from part.mirrored alone. As in drawPartsTinted, bit 32 once
	 * set by a part below opacity 32 stays for later parts.
	 */
	public final void drawPartsShort(BattleInfo info, short group, short layerIndex, int x, int y, int depth, boolean flip, int mode, int alpha, int flags) {

		Layer layer;

		layer = this.getLayer(info, group, layerIndex);

		int partCount;

		partCount = layer.partCount;

		for (short partIndex = 0; partIndex < partCount; ++partIndex) {
			Part part;

			part = this.getPart(info, group, layerIndex, partIndex);

			Sprite sprite;

			sprite = imageLoader.load(info.imageIds[part.imageIndex], true);

			int opacity = part.opacity;

			if (opacity < 32) {
				flags |= 32;
			}

			if (part.mirrored) {
				painter.drawImage(x + part.bounds.x, y + part.bounds.y, part.source.width,
						part.source.height, sprite, part.source.x, part.source.y,
						0, 32, 2048 | flags);
			} else {
				painter.drawImage(x + part.bounds.x, y + part.bounds.y, part.source.width,
						part.source.height, sprite, part.source.x, part.source.y,
						0, 32, flags);
			}
		}
	}

	/**
	 * Draws each part's source region at the origin plus its offset through
	 * screenRenderer.drawZoomedSprite, passing 2 as the last argument; flip is overwritten per
	 * part from part.mirrored.
	 */
	public final void drawPartsText(BattleInfo info, int group, int layerIndex, int x, int y, int mode, boolean flip, int alpha, int flags, int extra) {

		Layer layer;

		layer = this.getLayer(info, group, layerIndex);

		int partCount;

		partCount = layer.partCount;

		for (short partIndex = 0; partIndex < partCount; ++partIndex) {
			Part part;

			part = this.getPart(info, group, layerIndex, partIndex);

			Sprite sprite;

			sprite = imageLoader.load(info.imageIds[part.imageIndex], true);

			if (part.mirrored) {
				flip = true;
			} else {
				flip = false;
			}

			screenRenderer.drawZoomedSprite(x + part.bounds.x, y + part.bounds.y, part.source.width,
					part.source.height, part.source.x, part.source.y,
					2);
		}
	}

	/**
	 * Same placement and flag rules as drawPartsTinted, but through screenRenderer.drawTiledImage
	 * with mode 0 and alpha 32, passing the source width and height twice, after the destination
	 * and after the source position.
	 */
	public final void drawPartsEx(BattleInfo info, int group, int layerIndex, int x, int y, boolean flip, int mode, int alpha, int flags) {

		Layer layer;

		layer = this.getLayer(info, group, layerIndex);

		int partCount;

		partCount = layer.partCount;

		for (int i = 0; i < partCount; ++i) {
			Part part;

			part = this.getPart(info, group, layerIndex, i);

			Sprite sprite;

			sprite = imageLoader.load(info.imageIds[part.imageIndex], true);

			int opacity = part.opacity;

			if (opacity < 32) {
				flags |= 32;
			}

			if (flip) {
				int x1 = -part.bounds.x + x;
				x1 -= part.source.width - 1;
				int y1 = y + part.bounds.y;

				if (part.mirrored) {
					screenRenderer.drawTiledImage(x1, y1, part.source.width, part.source.height, sprite, part.source.x, part.source.y, part.source.width, part.source.height, 0, 32, flags);
				} else {
					screenRenderer.drawTiledImage(x1, y1, part.source.width, part.source.height, sprite, part.source.x, part.source.y, part.source.width, part.source.height, 0, 32,
							2048 | flags);
				}
			} else if (part.mirrored) {
				screenRenderer.drawTiledImage(x + part.bounds.x, y + part.bounds.y, part.source.width,
						part.source.height, sprite, part.source.x, part.source.y, part.source.width, part.source.height, 0, 32, 2048 | flags);
			} else {
				screenRenderer.drawTiledImage(x + part.bounds.x, y + part.bounds.y, part.source.width,
						part.source.height, sprite, part.source.x, part.source.y, part.source.width, part.source.height, 0, 32, flags);
			}
		}
	}

	/**
	 * target shares the same arrays and Group objects rather than copies, and is marked loaded
	 * even if source is not; releaseSprite on either clears the shared layers and releases the
	 * shared image ids.
	 */
	public static void copySpriteData(BattleInfo source, BattleInfo target) {
		target.imageCount = source.imageCount;
		target.imageIds = source.imageIds;
		target.groupCount = source.groupCount;
		target.groups = source.groups;
		target.loaded = true;
	}
}
