/*
 * Drives one fighter of a two-fighter bout: each call to getStatus settles knockouts, lets the
 * computer-controlled side pick a move, turns the fighter toward its rival, steps its animation
 * and moves it, scrolling the stage near the edges. Frames 0 to 11 are the right-facing poses and
 * 12 to 23 the same poses mirrored 12 higher, while 24/25 and 26/27 are the end-of-round poses of
 * the zero-health fighter and of its rival. The move under way is held in frame, actionType and
 * stepCount. Health, energy, stage offset and both fighters live in static FightCanvas fields that
 * each fighter reads and writes, so one fighter's update can change the other's frame or position.
 * collidesWith and intersects give hit tests whose margins shrink in attack frames.
 */
import java.util.Random;

import javax.microedition.lcdui.Image;

public final class Fighter extends Sprite {

    /**
     * True for the human-side fighter; it decides whether the computer move logic runs, which
     * energy counter grows on normal attacks and which FightCanvas fighter counts as the rival.
     */
    public boolean isPlayer;
    /**
     * Set when the right-facing smaller tough attacks leave frame 8 or 9; their swap back from
     * frame 0 only runs while it is true.
     */
    public boolean attacking;
    /**
     * Counts animation ticks within the current move; each move ends when it reaches its own limit
     * (2 for walks, slides and normal attacks, 4 or 5 and then 3 for tough attacks) and is reset
     * to 0.
     */
    public int stepCount;
    /**
     * 0 for idle, walk, slide and normal attack frames; 1, 2 and 3 mark the tough attacks, with 3
     * the one that costs three energy bars. A non-zero value blocks the idle, turning and knockout
     * checks until the attack finishes.
     */
    public int actionType;
    /**
     * Left bound for clamping; when the stage cannot scroll, x is kept within minX to minX +
     * screenWidth − frameWidth.
     */
    public int minX;
    public int stun;
    /**
     * Source of the computer fighter's move rolls.
     */
    public Random random;

    /**
     * Zeroes only the move counters and leaves every other field at its default.
     */
    public Fighter() {
        stepCount = 0;
        actionType = 0;
    }

    public Fighter(Image image, int x, int y, int screenWidth, int screenHeight, int columns, int rows, boolean isPlayer) {
        super(image, 0, 1, 3, columns, rows, x, y, 0, 0, 10, screenWidth, screenHeight, 0);
        stepCount = 0;
        actionType = 0;
        this.isPlayer = isPlayer;

        // the fighter on the right starts facing left
        if (!isPlayer) {
            // Frame 12 is the mirrored twin of frame 0, as every left-facing pose sits 12 above
            // its right-facing one.
            frame = 12;
            type = 2;
        } else {
            frame = 0;
            type = 1;
        }
        random = new Random();
    }

    /**
     * Runs one update tick for this fighter and always returns 0. Order matters: knockouts are
     * settled first so a fighter at frame 24 or above gets no new move, then the computer choice,
     * then facing, then advanceState, and last the move by offsetX, so a step chosen this tick
     * already moves the fighter this tick.
     */
    public final int getStatus() {
        // advanceState can set frame 24 from frames 7 and 19 without ending the round; this
        // catches that case and clears both action types.
        if (!FightCanvas.roundOver && (FightCanvas.player.frame >= 24 || FightCanvas.opponent.frame >= 24)) {
            FightCanvas.endRound();
            FightCanvas.player.actionType = 0;
            FightCanvas.opponent.actionType = 0;
        }

        // A zero-health fighter is knocked out only once neither side is in a tough attack and its
        // own frame is an idle pose; the loser takes frame 24 and the winner frame 26.
        if (!FightCanvas.roundOver && FightCanvas.playerHealth == 0 && FightCanvas.player.actionType == 0 && FightCanvas.opponent.actionType == 0
                && (FightCanvas.player.frame == 0 || FightCanvas.player.frame == 1 || FightCanvas.player.frame == 12 || FightCanvas.player.frame == 13)) {
            FightCanvas.endRound();
            FightCanvas.player.frame = 24;
            FightCanvas.opponent.frame = 26;
        }

        // Same knockout check for the computer fighter.
        if (!FightCanvas.roundOver && FightCanvas.opponentHealth == 0 && FightCanvas.player.actionType == 0 && FightCanvas.opponent.actionType == 0
                && (FightCanvas.opponent.frame == 0 || FightCanvas.opponent.frame == 1 || FightCanvas.opponent.frame == 12 || FightCanvas.opponent.frame == 13)) {
            FightCanvas.endRound();
            FightCanvas.opponent.frame = 24;
            FightCanvas.player.frame = 26;
        }

        // the computer-controlled fighter picks its next move
        if (!isPlayer && FightCanvas.frameCount > 60 && !FightCanvas.roundOver && FightCanvas.opponentHealth > 0 && FightCanvas.player.actionType <= 0
                && (frame == 0 || frame == 1 || frame == 12 || frame == 13 || frame == 6 || frame == 18)
                && actionType == 0) {
            // Frames 6 and 18 are the sliding frames run by advanceState; the computer may act
            // during them, and the count restarts from 0.
            if (frame == 6 || frame == 18) {
                stepCount = 0;
            }

            // Positive dist means the player stands to the right.
            int dist = FightCanvas.player.x - x;
            if (FightCanvas.player.actionType > 0) {
                offsetX = 0;
            } else if (dist > 48) {
                // More than 48 apart, the fighter walks toward the player at two thirds of column
                // 2 of its moveStats row, picked through opponentOrder[level − 1], so level starts
                // at 1. Integer division rounds toward zero: a stat of 5 gives 10 / 3 = 3, and the
                // negated form gives −3.
                offsetX = FightCanvas.moveStats[FightCanvas.opponentOrder[FightCanvas.level - 1]][2] * 2 / 3;
            } else if (dist < -48) {
                offsetX = -FightCanvas.moveStats[FightCanvas.opponentOrder[FightCanvas.level - 1]][2] * 2 / 3;
            } else {
                offsetX = 0;

                int rnd = 0;

                int toughAttack = 0;

                // Within 48 the fighter stands and rolls. At rightEnergy 72 to 95 (three bars of
                // 24) a 1 in 6 roll, rnd 2, picks the largest tough attack and empties the energy.
                if (FightCanvas.rightEnergy / 24 == 3) {
                    rnd = Math.abs(random.nextInt()) % 6;
                    if (rnd == 2) {
                        toughAttack = 2;
                        FightCanvas.rightEnergy = 0;
                    }

                }
                // Only at one or two full bars (24 to 71) does a roll of 15 or 30 out of 60 pick a
                // smaller tough attack and spend one bar; at three bars only the roll above
                // applies.
                if (toughAttack != 2 && (FightCanvas.rightEnergy / 24 == 1 || FightCanvas.rightEnergy / 24 == 2)) {
                    rnd = Math.abs(random.nextInt()) % 60;
                    if ((rnd == 15) || (rnd == 30)) {
                        toughAttack = 1;
                        FightCanvas.rightEnergy -= 24;
                    }


                }

                if (toughAttack != 1) {
                    // Without a smaller tough attack, rnd is rerolled over 0 to 19 − level, so
                    // higher levels shrink the range and make the move values 0 to 6 likelier;
                    // level 1 rolls 0 to 18.
                    rnd = Math.abs(random.nextInt()) % (20 - FightCanvas.level);
                    // Away from both edges, or when rnd is not a multiple of 5, the roll stands;
                    // near an edge, rolls of 0, 5, 10 or 15 become 6, a step. During a sliding
                    // frame the roll becomes 99, which matches no case, and stepCount 5 ends the
                    // slide on its next tick since its limit is 2.
                    if ((x > frameWidth / 2 && x < screenWidth - frameWidth * 3 / 2) || (rnd % 5 != 0)) {
                        if (frame == 6 || frame == 18) {
                            stepCount = 5;
                            rnd = 99;
                        }
                    } else {
                        rnd = 6;
                    }
                }


                // A chosen tough attack takes priority; the smaller ones keep the rnd of 15 or 30
                // that picked them, because the reroll was skipped for them.
                if (toughAttack == 2) {
                    // Starts from frame 8 (20 facing left); advanceState then runs the 8↔9 and
                    // 10↔11 phases.
                    actionType = 3;
                    frame = dist > 0 ? 8 : 20;
                    try {
                        // Sound errors are swallowed so a failing sound never stops the update.
                        FightCanvas.soundPlayer.play2(9, 50, 1, 1);
                    } catch (Exception e) {
                    }

                } else if (toughAttack == 1 && rnd == 15) {
                    // advanceState alternates frame 9 with idle frame 0 (21 with 12) for this
                    // attack.
                    actionType = 2;
                    frame = dist > 0 ? 9 : 21;

                    try {
                        FightCanvas.soundPlayer.play2(8, 50, 1, 1);
                    } catch (Exception e) {
                    }

                } else if (toughAttack == 1 && rnd == 30) {
                    actionType = 1;
                    // advanceState alternates frame 8 with idle frame 0 (20 with 12) for this
                    // attack.
                    frame = dist > 0 ? 8 : 20;
                    try {
                        FightCanvas.soundPlayer.play2(7, 50, 1, 1);
                    } catch (Exception e) {
                    }

                } else {
                    // Rolls 0 to 5 split evenly between the two normal attacks, frames 4 and 5 (16
                    // and 17 mirrored); rolls above 6, including 99, leave the fighter where it is
                    // with offsetX 0.
                    switch (rnd) {
                        case 0:
                        case 2:
                        case 4:
                            frame = dist > 0 ? 4 : 16;
                            try {
                                FightCanvas.soundPlayer.play2(7, 50, 1, 1);
                            } catch (Exception e) {
                            }

                            break;
                        case 1:
                        case 3:
                        case 5:
                            frame = dist > 0 ? 5 : 17;
                            try {
                                FightCanvas.soundPlayer.play2(8, 50, 1, 1);
                            } catch (Exception e) {
                            }

                            break;
                        case 6:
                            // A step moves 16 per call while the walk frames alternate; at the
                            // left edge it always heads right, at the right edge left, otherwise
                            // toward the player.
                            if (x <= frameWidth) {
                                frame = 2;
                                offsetX = 16;
                            } else if (x >= screenWidth - frameWidth * 2) {
                                frame = 14;
                                offsetX = -16;
                            } else {
                                frame = dist > 0 ? 2 : 14;
                                offsetX = dist > 0 ? 16 : -16;
                            }
                            break;
                    }
                }
            }
        }

        // This is the other fighter's x: the player reads the opponent, and the opponent reads the
        // player.
        int oX = (isPlayer ? FightCanvas.opponent : FightCanvas.player).x;

        // turn to face the other fighter
        if (!FightCanvas.roundOver && x + frameWidth / 2 <= oX + frameWidth / 2 && frame >= 12 && actionType == 0 && frame != 20 && frame != 21 && frame != 14 && frame != 15) {
            // Adding frameWidth / 2 to both sides cancels, so a left-facing idle fighter turns
            // right whenever x ≤ oX. Walk frames 14 and 15 and tough frames 20 and 21 keep their
            // facing so a move under way is not flipped.
            frame -= 12;
        } else if (!FightCanvas.roundOver && x + frameWidth / 2 > oX + frameWidth / 2 && frame < 12 && actionType == 0 && frame != 8 && frame != 9 && frame != 2 && frame != 3) {
            // A right-facing fighter standing right of its rival turns by adding 12; frames 2, 3,
            // 8 and 9 keep their facing.
            frame += 12;
        }

        // advanceState can change offsetX (slides, tough attacks, ends of moves), so the move
        // below uses whatever offset it leaves.
        advanceState();

        // The fighter moves by offsetX on every call, not only on animation ticks.
        int realX = x + offsetX;
        int realY = y + offsetY;

        // near a screen edge the stage scrolls instead of the fighter moving
        if (realX < 24 && offsetX < 0) {
            // The stage scrolls only while stageStart has room (it stays within screenWidth − 250 to
            // 0) and the other fighter is not pinned at the far edge. The other fighter is shifted
            // by the same amount so it keeps its place on the stage.
            if (FightCanvas.stageStart < 0 && oX < screenWidth - frameWidth) {
                // offsetX is negative here, so stageStart rises toward 0: from −10 with offsetX
                // −16 it would reach 6 and is clamped to 0. The fighter is held at 24 and its
                // rival is pushed right by the same amount.
                FightCanvas.stageStart -= offsetX;
                if (FightCanvas.stageStart > 0) {
                    FightCanvas.stageStart = 0;
                }

                realX = 24;
                FightCanvas.needsRedraw = true;
                if (isPlayer) {
                    FightCanvas.opponent.setPosition(FightCanvas.opponent.x - offsetX, FightCanvas.opponent.y);
                } else {
                    FightCanvas.player.setPosition(FightCanvas.player.x - offsetX, FightCanvas.player.y);
                }
            } else if (realX < minX) {
                // When the stage cannot scroll, the fighter is clamped to minX through minX +
                // screenWidth − frameWidth.
                realX = minX;
            } else if (realX > minX + screenWidth - frameWidth) {
                realX = minX + screenWidth - frameWidth;
            }
        } else if (realX > minX + screenWidth - frameWidth - 24 && offsetX > 0) {
            // Right-edge case: the stage scrolls while stageStart is above screenWidth − 250 and
            // the rival's x is above 0; offsetX is positive, so stageStart falls and is clamped at
            // screenWidth − 250, for example −74 with a screenWidth of 176.
            if (FightCanvas.stageStart > screenWidth - 250 && oX > 0) {
                FightCanvas.stageStart -= offsetX;
                if (FightCanvas.stageStart < screenWidth - 250) {
                    FightCanvas.stageStart = screenWidth - 250;
                }

                // The fighter is held 24 inside the right limit while its rival moves left by
                // offsetX.
                realX = minX + screenWidth - frameWidth - 24;
                FightCanvas.needsRedraw = true;
                if (isPlayer) {
                    FightCanvas.opponent.setPosition(FightCanvas.opponent.x - offsetX, FightCanvas.opponent.y);
                } else {
                    FightCanvas.player.setPosition(FightCanvas.player.x - offsetX, FightCanvas.player.y);
                }
            } else if (realX < minX) {
                realX = minX;
            } else if (realX > minX + screenWidth - frameWidth) {
                realX = minX + screenWidth - frameWidth;
            }
        }
        // x always becomes x + offsetX after any clamping or pinning above.
        setPosition(realX, realY);
        return 0;
    }

    /**
     * Tests this fighter's box against a narrowed box for other, and never collides with itself.
     * Other loses 10 from each side of its width, or 5 in attack frames (4–5, 8–11 and mirrored
     * 16–17, 20–23), so attack poses reach further.
     */
    public final boolean collidesWith(Sprite other) {
        if (other == this) {
            return false;
        }

        int border = 10;
        int frIndex;
        if (((frIndex = other.frame) >= 4 && frIndex <= 5)
                || frIndex >= 8 && frIndex <= 11
                || frIndex >= 16 && frIndex <= 17
                || frIndex >= 20 && frIndex <= 23) {
            border = 5;
        }

        // Only the width is narrowed; the full frame height is used.
        return intersects(other.x + border, other.y, other.frameWidth - border * 2, other.frameHeight);
    }

    /**
     * Overlap test between the given box and this fighter's frame narrowed by 15 each side, or 5
     * in attack frames; boxes that only touch do not count. With frameWidth 48 and both idle, this
     * spans x+15 to x+33 and the other x+10 to x+38, so they collide only when the two x values
     * differ by less than 23.
     */
    public final boolean intersects(int x2, int y2, int w, int h) {
        int border = 15;
        if ((frame >= 4 && frame <= 5)
                || frame >= 8 && frame <= 11
                || frame >= 16 && frame <= 17
                || frame >= 20 && frame <= 23) {
            border = 5;
        }

        return !((x2 >= x + frameWidth - border)
                || (x2 + w <= x + border)
                || (y2 >= y + frameHeight)
                || (y2 + h <= y));
    }

    /**
     * Steps the animation once every frameDelay calls by counting total down; with frameDelay 0 or
     * less nothing changes. Each branch keys on frame and actionType together, and only the first
     * match acts on that tick.
     */
    private void advanceState() {
        if (frameDelay > 0) {
            if (--total <= 0) {
                total = frameDelay;

                // Idle poses toggle 0↔1 and 12↔13 on each tick.
                if (frame == 0 && actionType == 0) {
                    frame = 1;
                } else if (frame == 1 && actionType == 0) {
                    frame = 0;
                } else if (frame == 12 && actionType == 0) {
                    frame = 13;
                } else if (frame == 13 && actionType == 0) {
                    frame = 12;
                } else if (frame == 2 && actionType == 0) {
                    // A walk plays 2, 3, 2, 3 and then idles with its offset cleared, since
                    // stepCount reaches 2 on the second entry to frame 3.
                    frame = 3;
                    stepCount++;
                    return;
                } else if (frame == 3 && actionType == 0) {
                    if (stepCount >= 2) {
                        FightCanvas.needsRedraw = true;
                        frame = 0;
                        stepCount = 0;
                        setOffset(0, 0);
                    } else {
                        frame = 2;
                    }

                } else if (frame == 14 && actionType == 0) {
                    frame = 15;
                    stepCount++;
                    return;
                } else if (frame == 15 && actionType == 0) {
                    if (stepCount >= 2) {
                        FightCanvas.needsRedraw = true;
                        frame = 12;
                        stepCount = 0;
                        setOffset(0, 0);
                    } else {
                        frame = 14;
                    }

                } else if ((frame == 4 || frame == 16 || frame == 5 || frame == 17) && actionType == 0) {
                    // A normal attack lasts two ticks: the first adds one energy point to its own
                    // side, up to 72, and the second returns to the idle pose of the same facing.
                    stepCount++;
                    if (stepCount < 2) {
                        if (isPlayer && FightCanvas.leftEnergy < 72) {
                            FightCanvas.leftEnergy++;
                        } else {
                            if (!isPlayer && FightCanvas.rightEnergy < 72) {
                                FightCanvas.rightEnergy++;
                            }
                        }
                    } else {
                        frame = frame == 4 || frame == 5 ? 0 : 12;
                        stepCount = 0;
                        setOffset(0, 0);
                    }

                } else if (frame == 6 && actionType == 0) {
                    // Frame 6 slides the fighter left, the offset dropping by 3 each tick; after
                    // two ticks it ends in a knockout, when this fighter has zero health and its
                    // rival stands idle, or else in idle frame 0 with offsetX cleared.
                    offsetX -= 3;
                    stepCount++;
                    actionType = 0;
                    if (stepCount >= 2) {
                        if (isPlayer && FightCanvas.playerHealth == 0
                                && (FightCanvas.opponent.frame == 0 || FightCanvas.opponent.frame == 1
                                || FightCanvas.opponent.frame == 12 || FightCanvas.opponent.frame == 13)) {
                            frame = 24;
                            FightCanvas.opponent.frame = 26;
                            if (!FightCanvas.roundOver) {
                                FightCanvas.endRound();
                            }

                        } else if (!isPlayer && FightCanvas.opponentHealth == 0
                                && (FightCanvas.player.frame == 0 || FightCanvas.player.frame == 1
                                || FightCanvas.player.frame == 12 || FightCanvas.player.frame == 13)) {
                            frame = 24;
                            FightCanvas.player.frame = 26;
                            if (!FightCanvas.roundOver) {
                                FightCanvas.endRound();
                            }

                        } else {
                            frame = 0;
                        }

                        stepCount = 0;
                        offsetX = 0;
                    }

                } else if (frame == 18 && actionType == 0) {
                    // Mirror of frame 6 for the left-facing set: slides right and returns to frame
                    // 12.
                    offsetX += 3;
                    stepCount++;
                    actionType = 0;
                    if (stepCount >= 2) {
                        if (isPlayer && FightCanvas.playerHealth == 0
                                && (FightCanvas.opponent.frame == 0 || FightCanvas.opponent.frame == 1
                                || FightCanvas.opponent.frame == 12 || FightCanvas.opponent.frame == 13)) {
                            frame = 24;
                            FightCanvas.opponent.frame = 26;
                            FightCanvas.endRound();
                        } else if (!isPlayer && FightCanvas.opponentHealth == 0
                                && (FightCanvas.player.frame == 0 || FightCanvas.player.frame == 1
                                || FightCanvas.player.frame == 12 || FightCanvas.player.frame == 13)) {
                            frame = 24;
                            FightCanvas.player.frame = 26;
                            if (!FightCanvas.roundOver) {
                                FightCanvas.endRound();
                            }

                        } else {
                            frame = 12;
                        }

                        stepCount = 0;
                        offsetX = 0;
                    }

                } else if (frame == 7 && actionType == 0) {
                    // Frames 7 and 19 slide like 6 and 18, but a zero-health fighter is knocked
                    // out whatever its rival's pose, and getStatus ends the round once it sees
                    // frame 24.
                    offsetX -= 3;
                    stepCount++;
                    actionType = 0;
                    if (stepCount >= 2) {
                        if (isPlayer && FightCanvas.playerHealth == 0) {
                            frame = 24;
                            FightCanvas.opponent.frame = 26;
                        } else if (!isPlayer && FightCanvas.opponentHealth == 0) {
                            frame = 24;
                            FightCanvas.player.frame = 26;
                        } else {
                            frame = 0;
                        }

                        stepCount = 0;
                        setOffset(0, 0);
                    }

                } else if (frame == 19 && actionType == 0) {
                    offsetX += 3;
                    stepCount++;
                    actionType = 0;
                    if (stepCount >= 2) {
                        if (isPlayer && FightCanvas.playerHealth == 0) {
                            frame = 24;
                            FightCanvas.opponent.frame = 26;
                        } else if (!isPlayer && FightCanvas.opponentHealth == 0) {
                            frame = 24;
                            FightCanvas.player.frame = 26;
                        } else {
                            frame = 12;
                        }

                        stepCount = 0;
                        setOffset(0, 0);
                    }

                } else if (frame == 8 && actionType == 1) {
                    // Right-facing smaller tough attack: frames 8 and 0 alternate until four 8→0
                    // swaps are counted, then the next swap back clears the offset and returns to
                    // idle with actionType 0.
                    attacking = true;
                    setOffset(1, 0);
                    frame = 0;
                    stepCount++;
                } else if (frame == 0 && actionType == 1 && attacking) {
                    frame = 8;
                    if (stepCount >= 4) {
                        stepCount = 0;
                        if (actionType == 3) {
                            frame = 9;
                        } else {
                            frame = 0;
                            setOffset(0, 0);
                            actionType = 0;
                        }
                    }

                } else if (frame == 20 && actionType == 1) {
                    // Left-facing version of the same attack with frames 20 and 12.
                    attacking = false;
                    setOffset(-1, 0);
                    frame = 12;
                    stepCount++;
                } else if (frame == 12 && actionType == 1) {
                    frame = 20;
                    if (stepCount >= 4) {
                        stepCount = 0;
                        if (actionType == 3)  {
                            frame = 21;
                        } else {
                            frame = 12;
                            setOffset(0, 0);
                            actionType = 0;
                        }
                    }

                } else if (frame == 9 && actionType == 2) {
                    // Same pattern for actionType 2 with frame 9 in place of 8.
                    attacking = true;
                    setOffset(1, 0);
                    frame = 0;
                    stepCount++;
                } else if (frame == 0 && actionType == 2 && attacking) {
                    frame = 9;
                    if (stepCount >= 4) {
                        stepCount = 0;
                        if (actionType == 3) {
                            frame = 10;
                            setOffset(2, 0);
                            return;
                        } else {
                            frame = 0;
                            setOffset(0, 0);
                            actionType = 0;
                            return;
                        }

                    }

                } else if (frame == 21 && actionType == 2) {
                    // Left-facing version with frames 21 and 12.
                    attacking = false;
                    setOffset(-1, 0);
                    frame = 12;
                    stepCount++;
                } else if (frame == 12 && actionType == 2) {
                    frame = 21;
                    if (stepCount >= 4) {
                        stepCount = 0;
                        if (actionType == 3) {
                            frame = 22;
                            setOffset(-2, 0);
                        } else {
                            frame = 12;
                            setOffset(0, 0);
                            actionType = 0;
                        }

                    }

                } else if (frame == 8 && actionType == 3) {
                    // The largest tough attack alternates 8 and 9 until five counted swaps, then
                    // frames 10 and 11 with setOffset(2, 0) for three more, and finally returns to
                    // idle and asks for a redraw.
                    frame = 9;
                    setOffset(1, 0);
                    stepCount++;
                } else if (frame == 9 && actionType == 3) {
                    frame = 8;
                    if (stepCount >= 5) {
                        stepCount = 0;
                        frame = 10;
                        setOffset(2, 0);
                    }

                } else if (frame == 20 && actionType == 3) {
                    // Left-facing version with 20↔21, then 22↔23 and negative offsets.
                    frame = 21;
                    setOffset(-1, 0);
                    stepCount++;
                } else if (frame == 21 && actionType == 3) {
                    frame = 20;
                    if (stepCount >= 5) {
                        stepCount = 0;
                        frame = 22;
                        setOffset(-2, 0);
                    }

                } else if (frame == 10 && actionType == 3) {
                    frame = 11;
                    stepCount++;
                } else if (frame == 11 && actionType == 3) {
                    frame = 10;
                    if (stepCount >= 3) {
                        stepCount = 0;
                        frame = 0;
                        setOffset(0, 0);
                        actionType = 0;
                        FightCanvas.needsRedraw = true;
                    }

                } else if (frame == 22 && actionType == 3) {
                    frame = 23;
                    stepCount++;
                } else if (frame == 23 && actionType == 3) {
                    frame = 22;
                    if (stepCount >= 3) {
                        stepCount = 0;
                        frame = 12;
                        setOffset(0, 0);
                        actionType = 0;
                        FightCanvas.needsRedraw = true;
                    }

                } else if (frame == 24) {
                    // End-of-round poses alternate for as long as they are held, whatever
                    // actionType is.
                    frame = 25;
                } else if (frame == 25) {
                    frame = 24;
                } else if (frame == 26) {
                    frame = 27;
                } else if (frame == 27) {
                    frame = 26;
                    return;
                }
            }
        }
    }
}
