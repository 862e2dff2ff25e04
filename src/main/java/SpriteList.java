/*
 * Keeps sprites in a Vector ordered by sortKey and paints them in that order. Each update drops
 * sprites whose status has bit 0 set, and checks sprites showing an attack frame for overlap. A
 * hit is settled by resolveAttack, which reads the frames and stun of FightCanvas.player and
 * FightCanvas.opponent. It then calls damageOpponent or damagePlayer, which change the shared
 * FightCanvas health, energy and hurt frames. Exceptions from a single sprite are caught inside
 * the loops, so one failing sprite does not stop drawing or updating the rest.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class SpriteList extends Vector {
  public SpriteList() {
    // Starts with room for 20 sprites and grows by 5 at a time.
    super(20, 5);
  }

  /**
   * Drawn in list order, so a sprite added by insertSorted with a higher sortKey is painted later
   * and appears over lower ones.
   */
  public final void paint(Graphics g) {
    for (int i = 0; i < size(); i++) {
      try {
        ((Sprite)elementAt(i)).draw(g);
      }
      catch (Exception x)
      {}
    }
  }

  /**
   * Binary search for the insert index, which is also returned. ct starts at key + 1 so the loop
   * runs, and on an empty list the index stays 0. Example: inserting key 4 into keys 1, 3, 5
   * probes 3 (l becomes 2), then 5 (r becomes 2), and ends with ct 5, inserting at 2. If an equal
   * key is met the search stops and the new sprite goes right after that one.
   */
  public final int insertSorted(Sprite s) {
    int l = 0;
    int r = size();
    int key = s.sortKey;
    int act = 0;
    int ct = key + 1;
    while ((r > l) && (key != ct)) {
      act = (l + r)/2;
      ct = ((Sprite)elementAt(act)).sortKey;
      if (key < ct)
        r = act;
      else
        l = act + 1;
    }
    if (key >= ct)
      act = act + 1;
    insertElementAt(s, act);
    return act;
  }

  /**
   * Returns the index of the first other sprite whose rectangle overlaps actor, or -1 if there is
   * none.
   */
  private int findCollision(Sprite actor) {
    for (int i = 0; i < size(); i++) {
      try {
        Sprite obj = ((Sprite)elementAt(i));
        if (obj != actor)
          if (actor.collidesWith(obj))
            return i;
      }
      catch (Exception x)
      {}
    }
    return -1;
  }

  private boolean resolveAttack(int attacker) {
    Sprite striker = ((Sprite)elementAt(attacker));

    // Only the striker's type is read from the list; every other decision uses the frames and stun
    // of FightCanvas.player and FightCanvas.opponent, whichever sprite was touched. Every path
    // returns false.
    int movetype;
    int strength;
    int playerframe = FightCanvas.player.frame;
    int enemyframe = FightCanvas.opponent.frame;
    // Frames 2, 3, 6, 7, 14, 15, 18 and 19 are the ones damageOpponent and damagePlayer assign. An
    // opponent already in one of them cannot be hit again.
    if ((striker.type == 1) &&
        (enemyframe != 6) &&
        (enemyframe != 7) &&
        (enemyframe != 2) &&
        (enemyframe != 3) &&
        (enemyframe != 18) &&
        (enemyframe != 19) &&
        (enemyframe != 14) &&
        (enemyframe != 15)) {
      // Math.abs(nextInt()) % 4 gives 0 to 3, and level / 2 is subtracted from it. At level 2 a
      // roll of 1 needs a raw value of 2, and from level 6 on roll can no longer be 1, so the
      // strong hit stops occurring.
      int roll = (Math.abs(random.nextInt()) % 4) - (FightCanvas.level / 2);
      // Player frames 4 and 16 give movetype 0, frames 5 and 17 give 1, and frames 8 to 11 and 20
      // to 23 give 2. Strength 2 needs roll 1 and an opponent in frame 0, 1, 12 or 13; it halves
      // the base damage but sets the heavier hurt frame 7 or 19.
      if (playerframe == 4) {
        movetype = 0;
        strength = 1;
        if (FightCanvas.opponent.stun <= 0)
          if ((roll == 1) && (enemyframe == 0 || enemyframe == 1 || enemyframe == 12 || enemyframe == 13)) {
            strength = 2;
            damageOpponent(movetype, strength);
            return false;
          }
          else {
            damageOpponent(movetype, strength);
            return false;
          }
      }
      else {
        if (playerframe == 16) {
          movetype = 0;
          strength = 1;
          if (FightCanvas.opponent.stun <= 0)
            if ((roll == 1) && (enemyframe == 0 || enemyframe == 1 || enemyframe == 12 || enemyframe == 13)) {
              strength = 2;
              damageOpponent(movetype, strength);
              return false;
            }
            else {
              damageOpponent(movetype, strength);
              return false;
            }
        }
        else {
          if (playerframe == 5) {
            movetype = 1;
            strength = 1;
            if (FightCanvas.opponent.stun <= 0)
              if ((roll == 1) && (enemyframe == 0 || enemyframe == 1 || enemyframe == 12 || enemyframe == 13)) {
                strength = 2;
                damageOpponent(movetype, strength);
                return false;
              }
              else {
                damageOpponent(movetype, strength);
                return false;
              }
          }
          else {
            if (playerframe == 17) {
              movetype = 1;
              strength = 1;
              if (FightCanvas.opponent.stun <= 0)
                if ((roll == 1) && (enemyframe == 0 || enemyframe == 1 || enemyframe == 12 || enemyframe == 13)) {
                  strength = 2;
                  damageOpponent(movetype, strength);
                  return false;
                }
                else {
                  damageOpponent(movetype, strength);
                  return false;
                }
            }
            else {
              if (playerframe >= 8 && playerframe <= 11) {
                movetype = 2;
                strength = 1;
                if (FightCanvas.opponent.stun <= 0)
                  if ((roll == 1) && (enemyframe == 0 || enemyframe == 1 || enemyframe == 12 || enemyframe == 13)) {
                    strength = 2;
                    damageOpponent(movetype, strength);
                    return false;
                  }
                  else {
                    damageOpponent(movetype, strength);
                    return false;
                  }
              }
              else {
                if (playerframe >= 20 && playerframe <= 23) {
                  movetype = 2;
                  strength = 1;
                  if (FightCanvas.opponent.stun <= 0)
                    if ((roll == 1) && (enemyframe == 0 || enemyframe == 1 || enemyframe == 12 || enemyframe == 13)) {
                      strength = 2;
                      damageOpponent(movetype, strength);
                      return false;
                    }
                    else {
                      damageOpponent(movetype, strength);
                      return false;
                    }
                }
                else {
                  return false;
                }
              }
            }
          }
        }
      }
      // opponent still stunned: the player takes the hit instead
      damagePlayer(2, 1);
      return false;
    }
    else {
      // Mirror case for the opponent's sprite. An opponent attack frame of 4, 5 or 8 to 11 becomes
      // strength 2 when the player's offsetX is positive, and a frame of 16, 17 or 20 to 23 when
      // offsetX is negative.
      if ((striker.type == 2) &&
          (playerframe != 6) &&
          (playerframe != 7) &&
          (playerframe != 2) &&
          (playerframe != 3) &&
          (playerframe != 18) &&
          (playerframe != 19) &&
          (playerframe != 14) &&
          (playerframe != 15)) {
        if (enemyframe == 4) {
          // While the player's stun is positive, the opponent takes movetype 2 damage at strength
          // 1 instead.
          if (FightCanvas.player.stun > 0) {
            damageOpponent(2, 1);
            return false;
          }
          movetype = 0;
          if (FightCanvas.player.offsetX > 0)
            strength = 2;
          else
            strength = 1;
        }
        else if (enemyframe == 16) {
          if (FightCanvas.player.stun > 0) {
            damageOpponent(2, 1);
            return false;
          }
          movetype = 0;
          if (FightCanvas.player.offsetX < 0)
            strength = 2;
          else
            strength = 1;
        }
        else if (enemyframe == 5) {
          if (FightCanvas.player.stun > 0) {
            damageOpponent(2, 1);
            return false;
          }
          movetype = 1;
          if (FightCanvas.player.offsetX > 0)
            strength = 2;
          else
            strength = 1;
        }
        else if (enemyframe == 17) {
          if (FightCanvas.player.stun > 0) {
            damageOpponent(2, 1);
            return false;
          }
          movetype = 1;
          if (FightCanvas.player.offsetX < 0)
            strength = 2;
          else
            strength = 1;
        }
        else if (enemyframe >= 8 && enemyframe <= 11) {
          if (FightCanvas.player.stun > 0) {
            damageOpponent(2, 1);
            return false;
          }
          movetype = 2;
          if (FightCanvas.player.offsetX > 0)
            strength = 2;
          else
            strength = 1;
        }
        else if (enemyframe >= 20 && enemyframe <= 23) {
          if (FightCanvas.player.stun > 0) {
            damageOpponent(2, 1);
            return false;
          }
          movetype = 2;
          if (FightCanvas.player.offsetX < 0)
            strength = 2;
          else
            strength = 1;
        }
        else {
          return false;
        }
        damagePlayer(movetype, strength);
        return false;
      }
    }
    return false;
  }

  private static void damageOpponent(int movetype, int strength) {
    // Landing a hit clears the target's stun before the damage is applied.
    FightCanvas.opponent.stun = 0;


    // Takes the attacker's move stat plus stat 4, divides by 3 times strength, subtracts a quarter
    // of the defender's stat 3, then scales by 1.4. Example: stats 30 and 15 at strength 1 give
    // 15, a defender stat of 8 removes 2 for 13, and 13 * 140 / 100 is 18. The row index
    // opponentOrder[level - 1] needs a level of at least 1.
    int dmg = (FightCanvas.moveStats[FightCanvas.characterIndex][movetype] + FightCanvas.moveStats[FightCanvas.characterIndex][4])/(3 * strength);
    dmg -= FightCanvas.moveStats[FightCanvas.opponentOrder[FightCanvas.level - 1]][3] / 4;
    dmg = (dmg * 140) / 100;

    FightCanvas.opponentHealth -= dmg;
    if (FightCanvas.opponentHealth <= 0)
      FightCanvas.opponentHealth = 0;
    // The hit side's energy gains the full damage and the other side half, each capped at 72; with
    // 18 damage, rightEnergy gains 18 and leftEnergy 9.
    FightCanvas.rightEnergy += dmg;
    if (FightCanvas.rightEnergy > 72)
      FightCanvas.rightEnergy = 72;
    FightCanvas.leftEnergy += dmg/2;
    if (FightCanvas.leftEnergy > 72)
      FightCanvas.leftEnergy = 72;

    // Frames below 12 map to hurt frames 6 and 7, and frames 12 and up map to 18 and 19; these are
    // among the frames resolveAttack refuses to hit again.
    if (strength == 1) {
      if (FightCanvas.opponent.frame < 12)
        FightCanvas.opponent.frame = 6;
      else
        FightCanvas.opponent.frame = 18;
    }
    else {
      if (FightCanvas.opponent.frame < 12)
        FightCanvas.opponent.frame = 7;
      else
        FightCanvas.opponent.frame = 19;
    }
  }

  /**
   * Same formula as damageOpponent with the roles swapped, plus level / 2 extra damage for the
   * opponent.
   */
  private static void damagePlayer(int movetype, int strength) {
    FightCanvas.player.stun = 0;

    int dmg = (FightCanvas.moveStats[FightCanvas.opponentOrder[FightCanvas.level - 1]][movetype] + FightCanvas.moveStats[FightCanvas.opponentOrder[FightCanvas.level - 1]][4])/(3 * strength);
    // Example: at level 4, two extra points are added before the defense is subtracted.
    dmg += (FightCanvas.level / 2);
    dmg -= FightCanvas.moveStats[FightCanvas.characterIndex][3] / 4;
    dmg = (dmg * 140) / 100;

    FightCanvas.playerHealth -= dmg;
    if (FightCanvas.playerHealth <= 0)
      FightCanvas.playerHealth = 0;
    // The energy roles reverse: leftEnergy takes the full damage and rightEnergy half.
    FightCanvas.leftEnergy += dmg;
    if (FightCanvas.leftEnergy > 72)
      FightCanvas.leftEnergy = 72;
    FightCanvas.rightEnergy += dmg/2;
    if (FightCanvas.rightEnergy > 72)
      FightCanvas.rightEnergy = 72;

    if (strength == 1) {
      if (FightCanvas.player.frame < 12)
        FightCanvas.player.frame = 6;
      else
        FightCanvas.player.frame = 18;
    }
    else {
      if (FightCanvas.player.frame < 12)
        FightCanvas.player.frame = 7;
      else
        FightCanvas.player.frame = 19;
    }
  }

  public final void update()
  {
    for (int i = 0; i < size(); i++) {
      try{
        Sprite obj = ((Sprite)elementAt(i));
        // x and y are captured before the attack check so that setPosition below can put the
        // sprite back.
        int x = obj.x;
        int y = obj.y;
        int stat = obj.getStatus();
        if ((stat & 1) == 1) {
          removeElementAt(i);
          // stay on the same index, the next sprite moved into it
          i--;
        }
        else {
          // These are the attack frames resolveAttack recognises; sprites in any other frame skip
          // the collision check.
          if ((((obj.frame >= 4) && (obj.frame <= 5)) || ((obj.frame >= 8) && (obj.frame <= 11)) || ((obj.frame >= 16) && (obj.frame <= 17)) || ((obj.frame >= 20) && (obj.frame <= 23)))) {
            // Only whether some overlap exists matters: resolveAttack gets the attacker's own
            // index, not collid.
            int collid = findCollision(obj);
            if (collid >= 0) {
              if (resolveAttack(i)) {
                obj.setPosition(x, y);
              }
            }
          }
        }
      } catch (Exception x) {
      }
    }
  }

  /**
   * One generator per list, used for the strong-hit roll in resolveAttack.
   */
  public Random random = new Random();
}
