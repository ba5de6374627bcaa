/*
 * Implements every kind of game object in one class: the player, patrolling enemies, items,
 * pushable blocks, platforms, hazards, springs, balls and effects, picked by typeId. Positions and
 * velocities are fixed point with 16 fractional bits, and `>> 16` gives pixels. setState stores a
 * state and then runs the entry hook for the type, which usually rebuilds the sprite through
 * setFrame and ActionTable. The per-type update methods then move the actor, test it against the
 * player and level tiles, and remove it with unlink. The static hurtTimer and checkpoint fields
 * are shared by all actors.
 */
package Game;

public final class Actor {
    /**
     * unlink dereferences both neighbours, so an actor must sit between two linked nodes before it
     * is removed.
     */
    protected Actor prev = null, next = null;
    /**
     * Selects the entry hook that setState runs and the ActionTable row that updateSprite and
     * pushEntity read.
     */
    protected byte typeId;
    public byte state;
    /**
     * Counts animation ticks down from 3. Other types reuse it: item pickup delay, effect
     * lifetime, slide direction and spring rebound.
     */
    private byte timer;
    protected byte frame;
    public AnimatedSprite sprite;
    public int x, y;
    public int velocityX, velocityY;
    /**
     * Pixel limits. Enemies and balls use them as patrol bounds, blocks as halved push limits (0
     * means no limit), and hazards use patrolLeft as a y limit.
     */
    public short patrolLeft, patrolRight;
    public byte itemType;
    /**
     * Raw spawn bytes, read in pairs as little-endian 16-bit values.
     */
    public byte[] params;
    public byte flags; // 1: facing left; 16: left blocked; 32: right blocked; 64: standing on an actor; 128: on ground
    /**
     * -1 means the enemy's attack is not paused. Otherwise it holds the time of the last hit.
     */
    private long stateStartTime;
    /**
     * Shared by all actors, so a hit from any source starts one invulnerability window that blocks
     * every further damage call.
     */
    static byte hurtTimer;
    /**
     * Checkpoint in fixed point, restored after the player falls off the map.
     */
    static int savedX, savedY;

    /**
     * Timer 3 matches the animation period in tickAnimation. Building a type-0 actor also resets
     * the shared invulnerability.
     */
    Actor(int type) {
        typeId = (byte) type;
        frame = 0;
        timer = 3;
        if (typeId == 0) {
            hurtTimer = 0;
        }
    }

    /**
     * Leaves this actor's own prev and next untouched.
     */
    protected final void unlink() {
        prev.next = next;
        next.prev = prev;
    }

    /**
     * The state is stored before dispatch so each hook can switch on the new value. Type 5 and
     * unknown types only record it.
     */
    final void setState(int state) {
        this.state = (byte) state;
        switch (typeId) {
            case 0:
                enterPlayerState();
                return;
            case 1:
                activate();
                return;
            case 2:
            case 9:
                enterEnemyState();
                return;
            case 3:
            case 11:
                loadBounds();
                return;
            case 4:
                showItem();
                return;
            case 5:
                return;
            case 6:
                initPlatform();
                return;
            case 7:
                startCooldown();
                return;
            case 8:
                initHazard();
                return;
            case 10:
                widen();
                return;
            case 12:
                initBall();
                return;
            case 13:
                initSpring();
                return;
            default:
                return;
        }
    }

    /**
     * Looks up the definition at the current frame index and replaces the sprite reference. Bit 1
     * of flags (facing left) selects flipFlag 8192.
     */
    private final void updateSprite() {
        ActionTable table = ActionTable.definitions[typeId];
        SpriteDef def = table.actions[frame];
        sprite = def.createSprite();
        sprite.setBounds(0, 0, sprite.getFrameWidth(), sprite.getImageHeight());
        sprite.flipFlag =(flags & 1) != 0 ? 8192 : 0;
        sprite.setAnchor(def.offsetX, def.offsetY);
        sprite.setSequence(def.frames);
    }

    /**
     * Rebuilds only when the index changes, so re-entering the same action keeps the running
     * sprite and its place in the sequence.
     */
    final void setFrame(int frame) {
        if (this.frame != frame) {
            this.frame = (byte) frame;
            updateSprite();
        }
    }

    /**
     * Advances the sprite on every third call. It returns true when timer reaches 1 while the last
     * frame shows, one call before the wrap. Example: from timer 3, calls give 2, then 1 (true if
     * on the last frame), then 0, which resets to 3 and steps. Returns false when there is no
     * sprite.
     */
    public final boolean tickAnimation() {
        if (this.sprite == null) {
            return false;
        } else if (--timer == 0) {
            timer = 3;
            sprite.nextFrame();
        } else if (timer == 1 && sprite.getFrame() == sprite.getFrameCount() - 1) {
            return true;
        }
        return false;
    }

    /**
     * Takes pixels and stores them with a zero fraction.
     */
    public final void setPosition(int x, int y) {
        this.x = x << 16;
        this.y = y << 16;
    }

    /**
     * Moves value toward zero by amount without crossing it. Example: 0x5000 with 0x4000 gives
     * 0x1000, and 0x3000 with 0x4000 gives 0.
     */
    final int approachZero(int value, int amount) {
        if (value > 0) {
            if ((value -= amount) < 0) {
                value = 0;
            }
        } else if (value < 0) {
            if ((value += amount) > 0) {
                value = 0;
            }
        }
        return value;
    }

    /**
     * Counts as a hit from the player only while a boost runs or the player is in state 6, which
     * update enters on input bit 16.
     */
    final boolean collidesWithPlayer() {
        if (GameCanvas.boostTimer == 0 && GameCanvas.player.state != 6) {
            return false;
        }
        return sprite.collides(GameCanvas.player.sprite, false);
    }

    /**
     * Ignored while hurtTimer runs, so one hit gives 50 ticks of protection. Health at or below
     * zero costs a life and refills health to 3. With no lives left, health is clamped to 0 and
     * screen 1 is shown. Example: health 1 and damage 3 give -2, clamped to 0. Other actors put
     * the player into knockback state 7.
     */
    final void damage(int damage, boolean playerDamage) {
        if (hurtTimer != 0) {
            return;
        }
        hurtTimer = 50;
        if (this != GameCanvas.player) GameCanvas.player.setState(7);
        GameCanvas.health -= damage;
        if (GameCanvas.health <= 0) {
            GameCanvas.health = 0;
            if (GameCanvas.lives == 0) {
                hurtTimer = 0;
                GameCanvas.changeScreen(1, true);
            } else {
                GameCanvas.lives--;
                GameCanvas.health = 3;
            }
        }
    }

    /**
     * Moves one tick against the tile map: tile 2 blocks sideways, and any nonzero tile below
     * supports. Returns true if a wall or floor stopped the motion. The upper four flag bits are
     * cleared first, so contacts are rebuilt each call. Upward motion is not tested against tiles.
     */
    final boolean moveWithTiles() {
        boolean collided = false;
        flags &= ~240;
        int newX = ((x + velocityX) >> 16);
        int newY = (y >> 16);
        // Snaps out of a wall onto an 8-pixel column. Example: newX 21 moving right gives 16 - 1 =
        // 15; moving left gives 16 + 8 = 24.
        if (GameCanvas.level.getTile(newX, newY) == 2) {
            if (velocityX >= 0) {
                newX = (newX & 0xFFF8) - 1;
            } else if (velocityX < 0) {
                newX = (newX & 0xFFF8) + 8;
            }
        }
        // Probes one pixel to each side. The left probe is tested first, so with walls on both
        // sides only flag 16 is set.
        int testLeft = newX - 1;
        int testRight = newX + 1;
        if (GameCanvas.level.getTile(testLeft, newY) == 2) {
            flags |= 16;
            velocityX = 0;
            collided = true;
        } else if (GameCanvas.level.getTile(testRight, newY) == 2) {
            flags |= 32;
            velocityX = 0;
            collided = true;
        }
        newY = ((y + velocityY) >> 16);
        int testBottom = newY + 1;
        // Lands only when the probe's 8-pixel row is lower than the current row. Example: y 14,
        // moving to 16, gives probe 17 in row 16, above row 8, so a solid tile puts y at 15, the
        // last pixel above the floor row.
        if (velocityY >= 0 && GameCanvas.level.getTile(newX, testBottom) != 0 && (testBottom & 0xFFF8) > ((y >> 16) & 0xFFF8)) {
            flags |= 128;
            newY = (testBottom & 0xFFF8) - 1;
            velocityY = 0;
            collided = true;
        }
        // Replaces only the integer pixel part and keeps the fractional bits from before the move.
        x = (newX << 16) | (x & 0xFFFF);
        y = (newY << 16) | (y & 0xFFFF);
        return collided;
    }

    /**
     * Inclusive box test built from each sprite's left/top corner plus its bound offsets.
     */
    private final boolean overlaps(AnimatedSprite a, AnimatedSprite b) {
        int ax = a.getLeft();
        int ay = a.getTop();
        int bx = b.getLeft();
        int by = b.getTop();
        if (bx + b.boundLeft <= ax + a.boundRight && bx + b.boundRight >= ax + a.boundLeft &&
                by + b.boundTop <= ay + a.boundBottom && by + b.boundBottom >= ay + a.boundTop) {
            return true;
        }
        return false;
    }

    /**
     * Treats this actor as a solid box for other. other lands on top if it crossed the line one
     * pixel above the top bound this tick, or rests on it without vertical speed. With a nonzero
     * direction, side contact either shoves this actor (1) or stops other like a wall (2). Returns
     * true on landing or on a side contact.
     */
    final boolean pushEntity(Actor other, int direction) {
        boolean pushed = false;
        int entityX = this.x >> 16;
        int otherX = other.x >> 16;
        int entityY = this.y >> 16;
        int otherY = other.y >> 16;
        SpriteDef def = ActionTable.definitions[typeId].actions[frame];
        int anchorX = def.offsetX;
        int anchorY = def.offsetY;
        // Positive when this actor is right of other.
        int difference = entityX - otherX;
        int hitY = entityY - anchorY + this.sprite.boundTop - 1;
        int left, right;
        // When facing left the horizontal bounds are mirrored around the anchor.
        if ((flags & 1) == 0) {
            left = entityX - anchorX + this.sprite.boundLeft;
            right = entityX - anchorX + this.sprite.boundRight;
        } else {
            right = entityX + anchorX - this.sprite.boundLeft;
            left = entityX + anchorX - this.sprite.boundRight;
        }
        // Example: with hitY 100, other moved from y 98 to 103 this tick, so it crossed and is set
        // to exactly 100 with flag 64 (standing on an actor).
        if (otherX >= left && otherX <= right && ((other.y - other.velocityY) >> 16 < hitY && otherY >= hitY ||
                (other.velocityY == 0 && otherY == hitY))) {
            other.flags |= 64;
            other.y = hitY << 16;
            return true;
        }
        if (direction != 0 && (other.flags & 64) == 0 && this.overlaps(this.sprite, other.sprite)) {
            // Continues only when other moves toward this actor or shares its x. For difference >
            // 0 it needs velocityX > 0, and for difference < 0 it needs velocityX < 0.
            if ((other.velocityX > 0 || difference <= 0) && (other.velocityX < 0 || difference >= 0)) {
                // Recomputes edges from the sprite's own anchor without mirroring, for placing
                // other flush against them.
                left = entityX - this.sprite.anchorX + this.sprite.boundLeft;
                right = entityX - this.sprite.anchorX + this.sprite.boundRight;
                // An airborne pusher, or a solid tile at the far edge, makes the contact act as a
                // wall.
                if (other.velocityY != 0 || GameCanvas.level.getTile((difference < 0) ? left : right, entityY) == 2) {
                    direction = 2;
                }
                // The first contact puts other into state 4 and places it flush. Later contacts
                // move this actor by other's horizontal speed.
                if (direction == 1) {
                    if (other.state != 4) {
                        other.setState(4);
                        if (difference < 0) {
                            other.x = right + (other.sprite.boundLeft + other.sprite.anchorX);
                        } else {
                            other.x = left - (other.sprite.boundRight - other.sprite.anchorX) - 1;
                        }
                        other.x <<= 16;
                    } else {
                        this.x += other.velocityX;
                    }
                } else if (other.state != 0) {
                    if (other.state != 3) {
                        other.setState(0);
                    }
                    if (difference < 0) {
                        other.x = right + (other.sprite.boundLeft + other.sprite.anchorX);
                        other.flags |= 16;
                    } else {
                        other.x = left - (other.sprite.boundRight - other.sprite.anchorX) - 1;
                        other.flags |= 32;
                    }
                    other.x <<= 16;
                }
                // Re-syncs other's sprite after its x was rewritten.
                GameCanvas.level.positionSprite(other.sprite, other.x, other.y);
                pushed = true;
            }
        }
        return pushed;
    }

    /**
     * Maps player states to ActionTable frames: 0→1, 1→2, 2→3, 3→4, 4→5, 5→6 with motion stopped,
     * 6→7, and 7→1 with knockback.
     */
    final void enterPlayerState() {
        switch (this.state) {
            case 1: {
                setFrame(2);
                break;
            }
            case 2: {
                setFrame(3);
                break;
            }
            case 0: {
                setFrame(1);
                break;
            }
            case 3: {
                setFrame(4);
                // While rising it plays sequence 0,0,1,2. While falling it clears the sequence and
                // holds image 2.
                if (velocityY < 0) {
                    sprite.setSequence(new int[]{0, 0, 1, 2});
                } else {
                    sprite.setSequence(null);
                    sprite.setFrame(2);
                }
                break;
            }
            case 4: {
                setFrame(5);
                break;
            }
            case 5: {
                this.velocityY = 0;
                this.velocityX = 0;
                setFrame(6);
                break;
            }
            case 6: {
                setFrame(7);
                break;
            }
            case 7: {
                if ((flags & 1) != 0) {
                    // Knockback of 4 px per tick opposite to facing: a player facing left is
                    // pushed right.
                    this.velocityX = 262144;
                } else {
                    this.velocityX = -262144;
                }
                setFrame(1);
                break;
            }
        }
    }

    /**
     * Player tick. Input bits are 1 left, 2 right, 4 jump, 8 crouch, 16 attack.
     */
    final void update() {
        // Stops all player logic once health and lives are both 0. Each tick reads input, runs the
        // state machine, then applies acceleration, friction and clamps before moving through
        // tiles.
        if (GameCanvas.health == 0 && GameCanvas.lives == 0) {
            return;
        }
        int accelX = 0, accelY = 0;
        boolean input_left = (GameCanvas.input & 1) != 0;
        boolean input_right = (GameCanvas.input & 2) != 0;
        boolean input_jump = (GameCanvas.input & 4) != 0;
        boolean input_crouch = (GameCanvas.input & 8) != 0;
        // 2 px per tick of acceleration, and also the speed cap. Doubled to 4 while a boost runs.
        int acceleration = 0x20000;
        if (GameCanvas.boostTimer != 0) {
            GameCanvas.boostTimer--;
            acceleration <<= 1;
        }
        if (hurtTimer != 0) {
            hurtTimer--;
            // Blinks by showing the sprite on even hurtTimer values only.
            sprite.setVisible((hurtTimer & 1) == 0);
        }
        // Without ground (128) or an actor underneath (64), the player becomes airborne, except in
        // states 5 and 3.
        if ((this.state != 5 && this.state != 3) && (this.flags & 0xc0) == 0) {
            this.setState(3);
        }
        switch (this.state) {
            case 1:
            case 4: {
                // Input opposite to the current motion, or toward a blocked side, zeros velocity
                // instead of accelerating. If nothing accelerates, the player goes idle.
                if (input_right) {
                    if (!((this.flags & 32) != 0 || this.velocityX < 0)) {
                        accelX = acceleration;
                    } else {
                        this.velocityX = 0;
                    }
                } else if (input_left) {
                    if (!((this.flags & 16) != 0 || this.velocityX > 0)) {
                        accelX = -acceleration;
                    } else {
                        this.velocityX = 0;
                    }
                }
                if (accelX == 0) {
                    this.setState(0);
                    break;
                }
                if (input_jump) {
                    // Jump speed is 6 px per tick upward.
                    this.velocityY = -393216;
                    this.setState(3);
                    break;
                }
                this.tickAnimation();
                break;
            }
            case 2: {
                if (!input_crouch) {
                    this.setState(0);
                }
                break;
            }
            case 0: {
                // Idle checks inputs in priority order: jump, move, crouch, then attack.
                this.velocityX = 0;
                if (input_jump) {
                    this.velocityY = -393216;
                    if (input_left) {
                        accelX = -acceleration;
                    } else if (input_right) {
                        accelX = acceleration;
                    }
                    this.setState(3);
                    break;
                }
                if (input_left && ((this.flags & 16) == 0) || input_right && ((this.flags & 32) == 0)) {
                    accelX = input_left ? -acceleration : acceleration;
                    this.setState(1);
                    break;
                }
                if (input_crouch) {
                    this.setState(2);
                    break;
                }
                if ((GameCanvas.input & 16) != 0) {
                    this.setState(6);
                }
                break;
            }
            case 3: {
                // Lands once moving down or still while supported, and resumes walking if
                // horizontal speed remains.
                if (this.velocityY >= 0 && (this.flags & 0xc0) != 0) {
                    this.velocityY = 0;
                    this.setState(this.velocityX != 0 ? 1 : 0);
                    break;
                }
                // The jump animation runs only up to its last frame and then holds there.
                if (this.sprite.getFrame() < this.sprite.getFrameCount() - 1) {
                    this.tickAnimation();
                }
                if (input_right && (this.flags & 32) == 0) {
                    // Air control is 1 px per tick per tick, with gravity at the same rate.
                    accelX = 0x10000;
                } else if (input_left && (this.flags & 16) == 0) {
                    accelX = -65536;
                }
                accelY = 65536;
                break;
            }
            case 5: {
                if (this.tickAnimation()) {
                    this.setState(3);
                }
                break;
            }
            case 6: {
                if (this.tickAnimation()) {
                    this.setState(0);
                }
                break;
            }
            case 7: {
                // damage sets hurtTimer to 50 and this method decrements it first, so knockback
                // ends after about ten ticks.
                if (hurtTimer < 40) {
                    this.setState(0);
                }
                break;
            }
        }
        // Friction of 0.25 px comes after acceleration. Example: from 0, accelX 0x20000 gives
        // 0x20000, then 0x1C000 after friction, under the cap. Vertical speed is clamped to ±8 px
        // per tick.
        this.velocityX += accelX;
        this.velocityY += accelY;
        this.velocityX = this.approachZero(this.velocityX, 16384);
        if (this.velocityX > acceleration) {
            this.velocityX = acceleration;
        } else if (this.velocityX < -acceleration) {
            this.velocityX = -acceleration;
        }
        if (this.velocityY > 524288) {
            this.velocityY = 524288;
        } else if (this.velocityY < -524288) {
            this.velocityY = -524288;
        }
        if (this.moveWithTiles() && (this.flags & 128) != 0) {
            // A checkpoint is saved only on a colliding move that ends on ground. The pixel is
            // floored to a multiple of 8, the fraction cleared and 4 px added. Example: pixel 21
            // gives 20.
            savedX = (this.x & 0xFFF80000) + 262144;
            savedY = this.y;
        }
        // Facing follows this tick's acceleration and is unchanged when there is none.
        if (accelX > 0) {
            this.flags &= 0xFE;
        } else if (accelX < 0) {
            this.flags |= 1;
        }
        // Falling 32 px past the map and sprite height costs 3 health, which drains full health.
        // If the game continues, the player returns to the checkpoint on ground.
        if (this.y >> 16 > GameCanvas.level.getMapHeight() + this.sprite.getImageHeight() + 32) {
            this.damage(3, false);
            if ((GameCanvas.health != 0 || GameCanvas.lives != 0)) {
                this.x = savedX;
                this.y = savedY;
                this.flags |= 128;
            }
        }
    }

    final void activate() {
        // Only state 0 changes the frame.
        if (state == 0) {
            setFrame(1);
        }
    }

    final void checkPlayerNear() {
        switch (this.state) {
            case 0: {
                // The player within 16 px horizontally and 8 px vertically starts the animation.
                // Its end calls finishStage.
                if (Math.abs((GameCanvas.player.x >> 16) - (this.x >> 16)) < 16 && Math.abs((GameCanvas.player.y >> 16) - (this.y >> 16)) < 8) {
                    this.setState(1);
                }
                break;
            }
            case 1: {
                if (tickAnimation()) {
                    GameCanvas.finishStage();
                }
                break;
            }
        }
    }

    final void enterEnemyState() {
        switch (this.state) {
            case 0: {
                this.setFrame(1);
                // Width is a signed little-endian 16-bit value, made positive. Example: bytes
                // 0x40, 0x00 give 64, so spawn x 100 patrols 68..132.
                int width = Math.abs((short) ((params[0] & 0xFF) | ((params[1] << 8) & 0xFF00)));
                int halfWidth = width >> 1;
                this.patrolLeft = (short) ((this.x >> 16) - halfWidth);
                this.patrolRight = (short) ((this.x >> 16) + halfWidth);
                break;
            }
            case 1: {
                this.setFrame(1);
                // Patrols at 0.5 px per tick in the facing direction.
                this.velocityX = ((this.flags & 1) != 0 ? -1 : 1) * 32768;
                break;
            }
            // State 8 is the defeated state: sound, frame 3 and a star effect.
            case 8: {
                GameCanvas.playSound(1);
                this.setFrame(3);
                this.spawnEffect();
                break;
            }
            case 6: {
                this.stateStartTime = -1L;
                this.setFrame(2);
                break;
            }
        }
    }

    final boolean isPlayerInReach(int distance) {
        boolean result = false;
        // Needs vertical overlap of the two image-height spans and a horizontal gap under 12 px.
        // distance is the pixel difference from the caller.
        if (((GameCanvas.player.y - (GameCanvas.player.sprite.getImageHeight() << 16)) < this.y) && (GameCanvas.player.y > (this.y - (this.sprite.getImageHeight() << 16)))) {
            int distanceAbs = Math.abs(distance);
            if (distanceAbs < 12) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Spawns a type-5 item at the top of this sprite. It pops up at 5 px per tick and 1 px per
     * tick away from the player. timer is set to 8 after construction so collect delays pickup for
     * 8 ticks.
     */
    final void dropGem() {
        Actor gem = new Actor(4);
        gem.x = this.x;
        gem.y = this.y - (sprite.anchorY << 16);
        gem.velocityY = -0x50000;
        gem.velocityX = (GameCanvas.player.x < this.x ? 1 : -1) * 0x10000;
        gem.itemType = 5;
        gem.timer = 8;
        // setState(1) runs showItem, which builds the sprite before its anchor is changed.
        gem.setState(1);
        gem.sprite.setAnchor(4, 7);
        GameCanvas.level.insertEntity(gem);
    }

    final void updateEnemy() {
        int toPlayer = (GameCanvas.player.x - x) >> 16;
        switch (this.state) {
            case 0: {
                this.setState(1);
                break;
            }
            case 1: {
                this.tickAnimation();
                this.x += this.velocityX;
                // The local x shadows the field and holds the pixel value.
                int x = this.x >> 16;
                // Reverses at either bound and flips the facing bit to match.
                if (x <= patrolLeft || x >= patrolRight) {
                    this.velocityX = -this.velocityX;
                    this.flags ^= 1;
                }
                if (this.isPlayerInReach(toPlayer)) {
                    this.setState(6);
                }
                break;
            }
            case 6: {
                // After a hit, the attack pauses for 350 units of Utils.currentTime().
                if (this.stateStartTime != -1L && Utils.currentTime() < this.stateStartTime + 350L) {
                    return;
                }
                this.stateStartTime = -1L;
                boolean finished = this.tickAnimation();
                // Leaves the attack when the animation completes and the player is out of reach.
                if (finished && !this.isPlayerInReach(toPlayer)) {
                    this.setState(1);
                }
                int last = this.sprite.getFrameCount() - 1;
                // Hits only on the last frame. The hit time starts the pause that the check above
                // reads.
                if (this.sprite.getFrame() == last && this.sprite.collides(GameCanvas.player.sprite, false)) {
                    this.stateStartTime = Utils.currentTime();
                    this.damage(1, false);
                }
                break;
            }
            case 8: {
                // The defeated enemy rises 6 px per tick and is removed once y goes negative.
                y -= 393216;
                if (y < 0) {
                    unlink();
                }
                break;
            }
        }
        if (collidesWithPlayer() && state != 8) {
            // Defeat needs the player to face this enemy. When the player is to the right, bit 1
            // must be set (facing left), and the mirror case when to the left.
            boolean right = toPlayer > 0 && (GameCanvas.player.flags & 1) != 0;
            boolean left = toPlayer < 0 && (GameCanvas.player.flags & 1) == 0;
            if (right || left) {
                dropGem();
                setState(8);
                flags |= 4;
            }
        }
    }

    final void showItem() {
        // itemType picks the image within the item's sprite.
        this.setFrame(1);
        this.sprite.setFrame(itemType);
    }

    final void collect() {
        boolean collision = false;
        // While timer counts down, the player cannot pick the item up.
        if (timer != 0) {
            timer--;
        } else {
            collision = this.sprite.collides(GameCanvas.player.sprite, false);
        }
        if (collision) {
            switch (itemType) {
                case 0: {
                    GameCanvas.coins++;
                    Utils.coinCount++;
                    break;
                }
                case 3: {
                    // At full health the item stays and skips its physics for this tick.
                    if (GameCanvas.health < 3) {
                        GameCanvas.health++;
                        break;
                    }
                    return;
                }
                case 1: {
                    // Adds 100 ticks of boost and puts the player into state 5.
                    GameCanvas.boostTimer += 100;
                    GameCanvas.player.setState(5);
                    break;
                }
                case 2: {
                    GameCanvas.lives++;
                    Utils.lifeCount++;
                    break;
                }
                case 4: {
                    GameCanvas.coins += 10;
                    Utils.coinCount += 10;
                    break;
                }
                case 5: {
                    Utils.gemCount++;
                    break;
                }
            }
            GameCanvas.playSound(0);
            unlink();
            return;
        }
        // Items in state 0 stay put. Others fall at 0.5 px per tick per tick with 0.125 px
        // friction and land on any nonzero tile.
        if (state != 0) {
            int distance;
            if ((flags & 128) == 0) {
                velocityY += 32768;
            }
            y += velocityY;
            x += velocityX;
            velocityX = approachZero(velocityX, 8192);
            distance = (y >> 16) + 1;
            if (velocityY >= 0 && GameCanvas.level.getTile((x >> 16), distance) != 0) {
                flags |= 128;
                velocityY = 0;
                // Snaps to the last pixel above the floor row with a zero fraction.
                y = ((distance & 0xFFF8) - 1) << 16;
                return;
            }
            flags &= -129;
        }
    }

    final void spawnEffect() {
        // setState(0) on type 7 runs startCooldown, which gives the star its lifetime.
        Actor star = new Actor(7);
        star.x = this.x;
        star.y = this.y;
        star.setState(0);
        GameCanvas.level.insertEntity(star);
    }

    final void startCooldown() {
        this.setFrame(1);
        this.timer = 5;
    }

    final void countdownRemove() {
        // Post-decrement, so with timer 5 the actor is removed on the sixth call.
        if (timer-- == 0) {
            unlink();
        }
    }

    final void loadBounds() {
        this.setFrame(1);
        // Unsigned little-endian values halved. Example: bytes 0x20, 0x01 give 288, stored as 144.
        this.patrolLeft = (short) (((params[0] & 0xFF) | ((params[1] & 0xFF) << 8)) >> 1);
        this.patrolRight = (short) (((params[2] & 0xFF) | ((params[3] & 0xFF) << 8)) >> 1);
    }

    final void updateBlock() {
        int pushDirection = 1, distance;
        distance = (this.x >> 16) - this.sprite.anchorX;
        // A player to the right of the block pushes it left, and the block becomes a wall once its
        // left edge reaches patrolLeft. The right side mirrors this. A zero bound disables its
        // check.
        if (this.patrolLeft != 0 && GameCanvas.player.x > this.x && (distance + this.sprite.boundLeft <= this.patrolLeft) ||
                (this.patrolRight != 0 && GameCanvas.player.x < this.x && distance + this.sprite.boundRight >= this.patrolRight)) {
            pushDirection = 2;
        }
        // Only players level with or above the block's y interact with it.
        if (GameCanvas.player.y <= this.y) {
            this.pushEntity(GameCanvas.player, pushDirection);
        }
        if ((this.flags & 128) == 0) {
            this.velocityY += 32768;
        }
        this.y += this.velocityY;
        distance = (this.y >> 16) + 1;
        if (this.velocityY >= 0 && GameCanvas.level.getTile(this.x >> 16, distance) != 0) {
            this.flags |= 128;
            this.velocityY = 0;
            this.y = ((distance & 0xFFF8) - 1) << 16;
        } else {
            this.flags &= -129;
        }
        // The block is removed after it falls past the map height plus its image height.
        if (this.y >> 16 > GameCanvas.level.getMapHeight() +
                this.sprite.getImageHeight()) {
            this.unlink();
        }
    }

    final void initHazard() {
        if (this.state == 0) {
            // params[0] is a drop below the spawn in file units, halved like the file's
            // coordinates: y 40 and params[0] 80 give 80. updateHazard uses this as a y limit.
            this.patrolLeft = (short) ((this.y >> 16) + (params[0] >> 1));
            // The hazard starts at rest and waits for updateHazard to start its fall.
            this.velocityY = 0;
            this.velocityX = 0;
            this.setFrame(1);
        }
    }

    final void initBall() {
        switch (this.state) {
            case 0: {
                // Sets flag bit 4, the same bit set on platforms and defeated enemies.
                this.flags |= 4;
                this.setFrame(1);
                int width = Math.abs((short) ((params[0] & 0xFF) |
                        ((params[1] << 8) & 0xFF00)));
                int halfWidth = width >> 1;
                this.patrolLeft = (short) ((this.x >> 16) - halfWidth);
                this.patrolRight = (short) ((this.x >> 16) + halfWidth);
                break;
            }
            case 1: {
                this.setFrame(1);
                // The product is taken before the shift, giving ±98304, which is 1.5 px per tick.
                this.velocityX = ((this.flags & 1) != 0 ? -1 : 1) * 196608 >> 1;
                break;
            }
        }
    }

    final void updateSlide() {
        switch (this.state) {
            case 0: {
                // timer acts as direction: nonzero moves left. The constructor sets 3, so motion
                // starts leftward.
                if (timer != 0) {
                    short patrolLeft = (short) (((params[0] & 0xFF) |
                            ((params[1] & 0xFF) << 8)) >> 1);
                    velocityX = -0x8000;
                    x += velocityX;
                    // Half the frame width turns the centre x into an edge for the bound test.
                    int left = (x >> 16) - (sprite.getFrameWidth() >> 1);
                    if (left <= patrolLeft) {
                        timer = 0;
                    }
                } else {
                    short patrolRight = (short) (((params[2] & 0xFF) |
                            ((params[3] & 0xFF) << 8)) >> 1);
                    velocityX = 0x8000;
                    x += velocityX;
                    int right = (x >> 16) + (sprite.getFrameWidth() >> 1);
                    if (right >= patrolRight) {
                        timer = 1;
                    }
                }
                break;
            }
        }
        // Direction 0 allows only landing on top. A player on top is carried by the slide's speed.
        if (pushEntity(GameCanvas.player, 0)) {
            GameCanvas.player.x += velocityX;
        }
    }

    final void widen() {
        if (state == 0) {
            setFrame(1);
            // Widens the hit box 4 px each side. state is set without dispatch, so the hook does
            // not rerun.
            sprite.boundLeft -= 4;
            sprite.boundRight += 4;
            state = 1;
            return;
        }
    }

    final void initSpring() {
        setFrame(1);
        // Uses a top bound of 6 when the definition gives none.
        if (sprite.boundTop == 0) {
            sprite.boundTop = 6;
        }
    }

    final void updateHazard() {
        switch (state) {
            case 0: {
                int testDistance = Math.abs(GameCanvas.player.x - x) >> 16;
                // Starts falling when the player is within 8 px horizontally, below it and not
                // past the limit.
                if (testDistance <= 8 && (GameCanvas.player.y > y) && ((GameCanvas.player.y >> 16) <= patrolLeft)) {
                    setState(1);
                }
                break;
            }
            case 1: {
                // Gravity here is 1 px per tick per tick. Contact costs 2 health, and the hazard
                // is removed past its limit.
                velocityY += 0x10000;
                y += velocityY;
                if (sprite.collides(GameCanvas.player.sprite, false)) {
                    damage(2, false);
                }
                if ((y >> 16) > patrolLeft) {
                    unlink();
                    return;
                }
                break;
            }
        }
    }

    final void updateSpring() {
        switch (state) {
            case 0: {
                if (pushEntity(GameCanvas.player, 0)) {
                    // Launches the player at 8 px per tick upward, the vertical clamp. The
                    // compressed image shows for 2 ticks before the spring resets.
                    GameCanvas.player.velocityY = -524288;
                    GameCanvas.player.setState(3);
                    setState(1);
                    sprite.setFrame(1);
                    timer = 2;
                }
                break;
            }
            case 1: {
                if (--timer == 0) {
                    sprite.setFrame(0);
                    setState(0);
                }
                break;
            }
        }
    }

    final void updateBall() {
        switch (state) {
            case 0: {
                setState(1);
                return;
            }
            case 1: {
                tickAnimation();
                x += velocityX;
                int distance = x >> 16;
                if (distance <= patrolLeft || distance >= patrolRight) {
                    velocityX = -velocityX;
                    flags ^= 1;
                }
                // Uses raw box overlap, so contact hurts the player whatever the player's state.
                if (overlaps(sprite, GameCanvas.player.sprite)) {
                    damage(1, false);
                }
                break;
            }
        }
    }

    final void updateBreakable() {
        switch (state) {
            case 1: {
                // Each landing while falling advances the crack image. When landed on at image 2
                // or later, the actor is removed.
                if (pushEntity(GameCanvas.player, 0) && GameCanvas.player.velocityY > 0) {
                    if (sprite.getFrame() < 2) {
                        sprite.nextFrame();
                        setState(3);
                    } else {
                        unlink();
                    }
                }
                break;
            }
            case 3: {
                pushEntity(GameCanvas.player, 0);
                // Waits until the player's vertical speed is not downward, so only a new fall
                // counts as the next landing.
                if (GameCanvas.player.velocityY <= 0) {
                    setState(1);
                }
                break;
            }
        }
    }

    final void initPlatform() {
        // Sets flag bit 4, as for balls and defeated enemies.
        setFrame(1);
        flags |= 4;
    }
}
