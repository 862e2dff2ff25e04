/*
 * Runs a side-view fighting game on a fixed 176 by 208 full-screen canvas. It covers menus and
 * help pages, character selection, best-of-three rounds over four levels, and a scores page with
 * an online upload. The int field screen holds the current state: setState frees and loads the
 * images each state needs, and paint and keyPressed both dispatch on it. A Timer ticking every 83
 * ms advances frameCount, which times intros, result screens, blinking and the round clock. Match
 * data lives in static fields shared by the drawing code, the key handlers and the static
 * endRound. setState(0) must run first, because it creates the timer, whose first tick moves to
 * state 11, which builds the soundPlayer and scores that later screens use; the upload runs as
 * this Runnable on its own thread.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public final class FightCanvas extends FullCanvas implements Runnable
{

	public MainMidlet midlet;
	public SaveRecord scores;
	public Timer timer;
	/**
	 * Help scroll in pixels, 0 or negative. handleKeyHelp moves it in pages of (visibleLines - 1)
	 * * lineHeight, which is 9 * 12 = 108 with the constructor's values.
	 */
	public int scrollOffset;
	public int visibleLines;
	public int lineHeight;
	/**
	 * Filled by loadHelpText for screens 40 and 60 and cleared by releaseImages; drawHelp indexes
	 * it from -scrollOffset / lineHeight.
	 */
	public String[] helpLines;
	/**
	 * Cycled by menuIndex. Five entries on the main menu; setState(80) swaps in three for the
	 * in-fight pause menu. Index 1 is the sound toggle in both, and its label is set from
	 * soundPlayer.enabled.
	 */
	public String[] menuItems;
	public static BaseSound soundPlayer;
	/**
	 * Ticks since the last reset, advanced only while paused is false. setState, endRound,
	 * nextRound and nextLevel reset it to 0, so each screen's timed phases start over.
	 */
	public static int frameCount = 0;
	/**
	 * 0 while fighting, 1 while the pause menu overlay is open; handleKey sets and clears it.
	 */
	public int pauseState;
	/**
	 * True from endRound until nextRound or nextLevel. It switches drawFight from the intro texts
	 * to the result sequence, and it stops both the clock and the fight keys.
	 */
	public static boolean roundOver;
	/**
	 * Summed by endRound over every round the player wins. startMatch clears it, and so does
	 * choosing Yes at the continue prompt.
	 */
	public static int totalScore;
	/**
	 * 1-based; level - 1 indexes opponentOrder. Level 4 is shown as the final level and ends the
	 * match on a win.
	 */
	public static int level;
	/**
	 * X at which the fight background is drawn, -37 at each round start; drawFight redraws the
	 * whole screen, HUD included, whenever it differs from lastStageStart.
	 */
	public static int stageStart;
	public static int lastStageStart;
	/**
	 * Seconds left, 99 at each round start, lowered once every 12 ticks after the intro. It is
	 * also the time bonus added to the score.
	 */
	public static int timeLeft;
	/**
	 * Both healths start at 70, which the HUD bars and the score formula treat as full.
	 */
	public static int playerHealth;
	public static int opponentHealth;
	/**
	 * Energy level is energy / 24. Keys 7 and 8 need a level of at least 1 and spend 24; key 9
	 * needs a level of exactly 3 (72 to 95) and spends all of it. With 72, the HUD leaves no white
	 * in the bar.
	 */
	public static int rightEnergy;
	public static int leftEnergy;
	public static int round;
	/**
	 * Per-round outcome: 0 not yet decided, 1 player won, 2 opponent won.
	 */
	public static int round1Result;
	public static int round2Result;
	public static int round3Result;
	/**
	 * While true, timer ticks do nothing. setState holds it true during a transition, hideNotify
	 * sets it, and the pause menu sets it too.
	 */
	public boolean paused;
	/**
	 * States used here: 0 loading, 11 press any key, 12 main menu, 20 goodbye, 31 fight loading,
	 * 32 match start (stored as 90), 33 upload, 40 instructions, 50 scores, 60 introduction, 80
	 * character select, 90 fight.
	 */
	public int screen;
	public int menuIndex;
	/**
	 * Set when the player loses a match; handleKey then accepts only the -6 (Yes) and -7 (No)
	 * keys.
	 */
	public boolean showContinue;
	/**
	 * Set to 1 by setState(0), posted as the f field with each score upload, and cleared once a
	 * step-3 reply has been read.
	 */
	public int sessionFlag;
	public boolean requestFailed;
	/**
	 * Used as a cancel token: run compares its own thread with this field at each step and quits
	 * quietly once they differ.
	 */
	public Thread networkThread;
	public String statusText;
	public String rankText;
	public String messageText;
	/**
	 * Upload stage: 1 posts only the phone number, 2 posts phone and password to log in, and 3
	 * posts the score. It is set by keyPressed before the forms or state 33 are shown.
	 */
	public int uploadStep;
	/**
	 * Index 0 to 4 into characterNames, moveStats rows and the portrait sheets.
	 */
	public static int characterIndex;
	/**
	 * Offscreen 176 by 208 buffer that every screen draws into; paint copies it to the display.
	 */
	public static Graphics bufferGraphics;
	public static Image bufferImage;
	public static Image backgroundImage;
	public static Image blurImage;
	public static Image arrowsImage;
	public static Image characterImages;
	public static Image smallCharImages;
	public static Image barImage;
	public static Image fighterImages;
	/**
	 * One row per character. The columns follow the select-screen labels PUNCH, KICK, SPEED,
	 * DEFEND, POWER. Column 2 is the walking offset used by the direction keys, and the bars draw
	 * each point as 4 pixels.
	 */
	public static final int[][] moveStats = {
		{
			7, 7, 7, 7, 7
		}, {
			5, 9, 9, 6, 7
		}, {
			7, 6, 8, 6, 6
		}, {
			8, 9, 6, 5, 8
		}, {
			6, 7, 8, 7, 5
		}
	}
	;
	public static String characterNames[] = {
		"Jebat", "Megat", "Damak", "Komeng", "Puteri"
	};
	/**
	 * Requests a full-screen draw, HUD included. drawHud clears it on the fight screen and
	 * drawSelectCharacter clears it on the select screen.
	 */
	public static boolean needsRedraw;
	/**
	 * Five slots, all 99 at first. startMatch fills the first four with distinct characters other
	 * than the player's, and entry level - 1 is the current opponent.
	 */
	public static int opponentOrder[];
	public static Fighter player;
	public static Fighter opponent;
	/**
	 * Paints and updates both fighters; the timer calls update before each fight repaint.
	 */
	public static SpriteList sprites;

	public FightCanvas(MainMidlet midlet)
	{
		statusText = "";
		rankText = "";
		messageText = "";
		uploadStep = 1;
		visibleLines = 10;
		lineHeight = 12;
		this.midlet = midlet;
		menuItems = new String[] {
			"Arcade", "Sound Off", "Instructions", "High Score", "Exit"
		};
		// The buffer is static, so any later instance reuses the one made here.
		if(bufferGraphics == null)
		{
			bufferImage = Image.createImage(176, 208);
			bufferGraphics = bufferImage.getGraphics();
		}
	}

	public final void paint(final Graphics g)
	{
		// Partial redraws rely on the buffer keeping what earlier frames left in it, since only
		// the clipped area is repainted.
		bufferGraphics.setClip(0, 0, 176, 208);
		if(screen == 90)
		{
			drawFight();
		} else
			if(screen ==  11||screen ==  12)
        {
			drawPressKey();
		} else
			if(screen == 80)
			{
				drawSelectCharacter();
			} else
				if(screen == 31 || screen == 33)
				{
					drawUploadStatus();
				} else
					if(screen == 0)
					{
						drawLoading();
					} else
						if(screen == 40 || screen == 60)
						{
							drawHelp();
						} else
							if(screen == 50)
							{
								drawScores();
							} else
								if(screen == 20)
								{
									drawThanks();
								}
		// The draw methods leave narrow clips behind, so the clip is reset before the border is
		// drawn.
		bufferGraphics.setClip(0, 0, 176, 208);
		bufferGraphics.setColor(0, 0, 0);
		bufferGraphics.drawRect(0, 0, 175, 207);
		g.drawImage(bufferImage, 0, 0, 0);
	}

	/**
	 * Draws one fight frame and also steps the match. After a round ends, frameCount decides which
	 * result text appears; later the method calls nextRound, nextLevel or setState, or it shows
	 * the continue prompt.
	 */
	private void drawFight()
	{
		// By default the clip starts at y 50, so the HUD strip drawn on an earlier frame stays in
		// the buffer untouched.
		int x = 0;
		int y = 50;
		int width = 176;
		int height = 158;
		if(lastStageStart != stageStart)
		{
			needsRedraw = true;
		}
		// The HUD strip is only repainted when something in it changed
		if(needsRedraw || player.actionType == 3 || opponent.actionType == 3
			)
		{
			y = 0;
			height = 208;
		}
		bufferGraphics.setClip(x, y, width, height);
		// actionType 3 comes from the key 9 attack. While either fighter is in it, the screen is
		// filled red and the HUD is redrawn every frame.
		if(player.actionType != 3 && opponent.actionType != 3
			)
		{
			bufferGraphics.drawImage(backgroundImage, stageStart, 0, Graphics.TOP | Graphics.LEFT);
		} else
		{
			bufferGraphics.setColor(255, 0, 0);
			bufferGraphics.fillRect(0, 0, 176, 208);
			needsRedraw = true;
		}
		lastStageStart = stageStart;
		if(needsRedraw || player.actionType == 3 || opponent.actionType == 3
			)
		{
			drawHud();
		}
		sprites.paint(bufferGraphics);
		bufferGraphics.setClip(0, 0, 176, 208);
		// Intro phases of 12 ticks each: 0 to 12 shows the level, 13 to 24 the round, 25 to 36
		// Ready, and 37 to 48 Fight. The timer starts the clock after tick 48.
		if(!roundOver)
		{
			if(frameCount <= 12 && !paused)
			{
				if(level == 4)
				{
					TextRenderer.drawText(bufferGraphics, "Final Level", 87, 94, 3, 1);
				} else
				{
					TextRenderer.drawText(bufferGraphics, (new StringBuffer()).append("Level ").append(level).toString(), 87, 94, 3, 1);
				}
			} else
				if(frameCount <= 24 && !paused)
				{
					if(round < 3)
					{
						TextRenderer.drawText(bufferGraphics, (new StringBuffer()).append("Round ").append(round).toString(), 87, 94, 3, 1);
					} else
					{
						TextRenderer.drawText(bufferGraphics, "Final Round", 87, 94, 3, 1);
					}
				} else
					if(frameCount <= 36 && !paused)
					{
						TextRenderer.drawText(bufferGraphics, "Ready", 87, 94, 3, 1);
					} else
						if(frameCount <= 48 && !paused)
						{
							TextRenderer.drawText(bufferGraphics, "Fight !!", 87, 94, 3, 1);
						}
		} else
			if(frameCount <= 24 && !paused)
			{
				// After endRound resets frameCount, ticks 0 to 24 show the outcome. Equal health
				// counts as a loss here, as it does in endRound.
				if(playerHealth > opponentHealth )
				{
					TextRenderer.drawText(bufferGraphics, "You Win !!", 87, 94, 3, 1);
				} else
				{
					TextRenderer.drawText(bufferGraphics, "You Lose !!", 87, 94, 3, 1);
				}
			} else
				if(frameCount <= 60 && !paused)
				{
					TextRenderer.drawText(bufferGraphics, "Points:", 36, 90, 1, 0);
					TextRenderer.drawText(bufferGraphics, "Time Bonus:", 36, 102, 1, 0);
					TextRenderer.drawText(bufferGraphics, "Perfect:", 36, 114, 1, 0);
					TextRenderer.drawText(bufferGraphics, "Total Score:", 36, 128, 1, 0);
					if(playerHealth > opponentHealth )
					{
						// Repeats endRound's sum for display. For example, playerHealth 35 with
						// timeLeft 40 shows 50, 40 and 0 pts, and 90 is added to the total.
						TextRenderer.drawText(bufferGraphics, (new StringBuffer()).append((playerHealth * 100) / 70).append(" pts").toString(), 140, 90, 1, 2);
						TextRenderer.drawText(bufferGraphics, (new StringBuffer()).append(timeLeft).append(" pts").toString(), 140, 102, 1, 2);
						TextRenderer.drawText(bufferGraphics, playerHealth  < 70 ? "0 pts" : "100 pts", 140, 114, 1, 2);
						TextRenderer.drawText(bufferGraphics, (new StringBuffer()).append(totalScore).append(" pts").toString(), 140, 128, 1, 2);
					} else
					{
						TextRenderer.drawText(bufferGraphics, "0 pts", 140, 90, 1, 2);
						TextRenderer.drawText(bufferGraphics, "0 pts", 140, 102, 1, 2);
						TextRenderer.drawText(bufferGraphics, "0 pts", 140, 114, 1, 2);
						TextRenderer.drawText(bufferGraphics, (new StringBuffer()).append(totalScore).append(" pts").toString(), 140, 128, 1, 2);
					}
				} else
					if(!paused)
					{
						// A second round always follows round 1. After round 2, a third follows
						// only if the first two went to different fighters. In every other case
						// the latest round's winner has won the match, so its health values decide
						// what happens next.
						if(round == 1|| round == 2&&round1Result != round2Result)
						{
							round++;
							// nextRound resets frameCount, so this branch runs once per round.
							nextRound(round);
						} else
							if(playerHealth > opponentHealth )
							{
								// Winning level 4 shows a congratulation animation for ticks 61 to
								// 100; on tick 101 the total is saved and the scores page opens.
								if(level >= 4)
								{
									if(frameCount <= 100)
									{
										// The sound starts only on the first tick of this phase,
										// not on every repaint.
										if(frameCount == 61)
										{
											try
											{
												soundPlayer.play2(5, 50, 1, 1);
											}
											catch(Exception e) { }
										}
										bufferGraphics.setClip(0, 0, 176, 208);
										bufferGraphics.setColor(0, 0, 0);
										bufferGraphics.fillRect(0, 0, 176, 208);
										bufferGraphics.setColor(255, 255, 255);
										bufferGraphics.fillRoundRect(33, 94, 110, 80, 110, 80);
										bufferGraphics.setClip(58, 104, 60, 60);
										// The player picture swaps every 3 ticks, and the banner
										// text is shown for 5 ticks out of every 10.
										if(frameCount % 6 < 3)
										{
											bufferGraphics.drawImage(player.image, -62, -256, Graphics.TOP | Graphics.LEFT);
										} else
										{
											bufferGraphics.drawImage(player.image, -122, -256, Graphics.TOP | Graphics.LEFT);
										}
										if(frameCount % 10 < 5)
										{
											TextRenderer.drawText(bufferGraphics, "Congratulations", 87, 54, 2, 1);
										}
										if(frameCount == 100)
										{
											needsRedraw = true;
										}
									} else
									{
										scores.save(totalScore, 0, scores.nickname, scores.phoneNumber);
										setState(50);
									}
								} else
								{
									nextLevel();
								}
							} else
							{
								// On a loss the continue prompt repeats each tick until handleKey
								// reads Yes or No; the sound starts only on tick 61.
								if(frameCount == 61)
								{
									try
									{
										soundPlayer.play2(1, 50, 1, 10);
									}
									catch(Exception e) { }
								}
								showContinue = true;
								bufferGraphics.setClip(0, 0, 176, 208);
								bufferGraphics.setColor(0, 0, 0);
								bufferGraphics.fillRect(0, 0, 176, 208);
								bufferGraphics.setColor(255, 255, 255);
								bufferGraphics.fillRoundRect(33, 99, 110, 70, 110, 70);
								bufferGraphics.setClip(58, 104, 60, 60);
								if(frameCount % 6 < 3)
								{
									bufferGraphics.drawImage(player.image, 58, -266, Graphics.TOP | Graphics.LEFT);
								} else
								{
									bufferGraphics.drawImage(player.image, -2, -266, Graphics.TOP | Graphics.LEFT);
								}
								if(frameCount % 10 < 5)
								{
									TextRenderer.drawText(bufferGraphics, "Continue?", 87, 54, 3, 1);
								}
								TextRenderer.drawText(bufferGraphics, "Yes", 3, 197, 2, 0);
								TextRenderer.drawText(bufferGraphics, "No", 173, 197, 2, 2);
							}
					}
		// Pause menu overlay: the item under menuIndex is shown in the blurred box.
		if(pauseState == 1)
		{
			bufferGraphics.drawImage(blurImage, 88, 96, Graphics.HCENTER | Graphics.TOP);
			TextRenderer.drawText(bufferGraphics, menuItems[menuIndex], 87, 100, 1, 1);
			TextRenderer.drawText(bufferGraphics, "(Press 5 to enter)", 87, 116, 1, 1);
		}
		// Bottom-left label. While playing it is "?", on the -6 key that opens the pause menu;
		// while paused it is Select with the menu open and Resume otherwise.
		if(!paused)
		{
			if(showContinue)
			{
				// Returning here keeps the Yes and No labels of the continue prompt from being
				// drawn over.
				return;
			} else
			{
				TextRenderer.drawText(bufferGraphics, "?", 3, 198, 1, 0);
			}
		} else
			if(pauseState > 0)
			{
				TextRenderer.drawText(bufferGraphics, "Select", 3, 198, 1, 0);
				TextRenderer.drawText(bufferGraphics, "Cancel", 173, 198, 1, 2);
			} else
			{
				TextRenderer.drawText(bufferGraphics, "Resume", 3, 198, 1, 0);
			}
	}

	/**
	 * Draws the whole top strip. Portraits are 16 by 18 cells cut from smallCharImages at index *
	 * 16, and the energy levels, names, level and clock are drawn before the lost health and
	 * missing energy are painted white.
	 */
	private static void drawHud()
	{
		bufferGraphics.drawImage(barImage, 1, 3, Graphics.TOP | Graphics.LEFT);
		bufferGraphics.setClip(2, 17, 16, 18);
		bufferGraphics.drawImage(smallCharImages, 2 - (characterIndex * 16), 17, Graphics.TOP | Graphics.LEFT);
		bufferGraphics.setClip(158, 17, 16, 18);
		bufferGraphics.drawImage(smallCharImages, 158 - (opponentOrder[level - 1] * 16), 17, Graphics.TOP | Graphics.LEFT);
		bufferGraphics.setClip(0, 0, 176, 208);
		TextRenderer.drawText(bufferGraphics, (new StringBuffer()).append(leftEnergy / 24).toString(), 33, 15, 1, 1);
		TextRenderer.drawText(bufferGraphics, (new StringBuffer()).append(rightEnergy / 24).toString(), 153, 15, 1, 1);
		TextRenderer.drawText(bufferGraphics, characterNames[ characterIndex], 23, 27, 1, 0);
		TextRenderer.drawText(bufferGraphics, characterNames[ opponentOrder[level - 1]], 153, 27, 1, 2);
		TextRenderer.drawText(bufferGraphics, (new StringBuffer()).append("lv ").append(level).toString(), 88, 28, 1, 1);
		TextRenderer.drawText(bufferGraphics, (new StringBuffer()).append(timeLeft).toString(), 88, 10, 2, 1);
		bufferGraphics.setClip(0, 0, 176, 208);
		bufferGraphics.setColor(255, 255, 255);
		// White covers the health lost. For example, playerHealth 40 gives a 31-pixel strip ending
		// at x 75 and growing left; the opponent's strip grows right from x 101.
		bufferGraphics.fillRect(75 - ((70 - playerHealth) + 1), 8, (70 - playerHealth) + 1, 6);
		bufferGraphics.fillRect(101, 8, (70 - opponentHealth) + 1, 6);
		// The white part of the energy bar is 36 - energy / 2 pixels wide: energy 24 leaves 24
		// pixels white and energy 72 leaves none. The right bar mirrors this from x 137.
		bufferGraphics.fillRect(39, 17, 36 - (leftEnergy / 2), 6);
		bufferGraphics.fillRect(137 - (36 - (rightEnergy / 2)), 17, 36 - (rightEnergy / 2), 6);
		if(round1Result == 1 && round2Result == 1 || round1Result == 1 && round3Result == 1 || round2Result == 1 && round3Result == 1)
		{
			TextRenderer.drawText(bufferGraphics, "W", 2, 37, 2, 0);
			TextRenderer.drawText(bufferGraphics, "W", 14, 37, 2, 0);
		}
		if(round1Result == 2 && round2Result == 2 || round1Result == 2 && round3Result == 2 || round2Result == 2 && round3Result == 2)
		{
			TextRenderer.drawText(bufferGraphics, "W", 174, 37, 2, 2);
			TextRenderer.drawText(bufferGraphics, "W", 162, 37, 2, 2);
		}
		// A single win draws one W at the same spot as the first of the two-win marks, so the
		// marks never stack beyond two.
		if(round1Result == 1 || round2Result == 1 || round3Result == 1)
		{
			TextRenderer.drawText(bufferGraphics, "W", 2, 37, 2, 0);
		}
		if(round1Result == 2 || round2Result == 2 || round3Result == 2)
		{
			TextRenderer.drawText(bufferGraphics, "W", 174, 37, 2, 2);
		}
		needsRedraw = false;
	}

	private void drawLoading()
	{
		bufferGraphics.setColor(255, 255, 255);
		bufferGraphics.fillRect(0, 0, getWidth(), getHeight());
		// Anchoring the bottom at 104 + height / 2 centres the logo vertically on y 104.
		bufferGraphics.drawImage(midlet.logoImage, 88, 104 + (midlet.logoImage.getHeight() / 2)
			, Graphics.HCENTER | Graphics.BOTTOM);
		TextRenderer.drawText(bufferGraphics, "Loading ...", 173, 196, 1, 2);
	}

	private void drawPressKey()
	{
		if(backgroundImage != null)
		{
			bufferGraphics.drawImage(backgroundImage, 88, 0, Graphics.HCENTER | Graphics.TOP);
		}
		if(screen ==  11)
        {
			// The state 11 and 12 screens are repainted every 5 ticks, so this test is true on
			// ticks 0, 10, 20 and false on 5, 15: the prompt blinks with each repaint.
			if(frameCount % 10 >= 5)
			{
				return;
			} else
			{
				TextRenderer.drawText(bufferGraphics, "Press Any Key", 88, 173, 1, 1);
			}
		} else
		{
			bufferGraphics.drawImage(blurImage, 88, 164, Graphics.HCENTER | Graphics.TOP);
			TextRenderer.drawText(bufferGraphics, menuItems[menuIndex], 88, 168, 1, 1);
			if(frameCount % 10 >= 5)
			{
				return;
			} else
			{
				TextRenderer.drawText(bufferGraphics, "(Press 5 to enter)", 88, 182, 1, 1);
			}
		}
	}

	private void drawScores()
	{
		// points[0] is shown as the top score and points[1] as the last one; only the last is
		// offered for upload.
		bufferGraphics.drawImage(backgroundImage, 88, 0, Graphics.HCENTER | Graphics.TOP);
		TextRenderer.drawText(bufferGraphics, "Your Scores", 88, 45, 3, 1);
		TextRenderer.drawText(bufferGraphics, (new StringBuffer()).append("Top Score   ").append(scores.points[0]).toString(), 88, 89, 2, 1);
		TextRenderer.drawText(bufferGraphics, (new StringBuffer()).append("Last Score   ").append(scores.points[1]).toString(), 88, 104, 2, 1);
		// The upload hint and key appear only when a last score exists and scores.uploaded is 0;
		// keyPressed checks the same condition.
		if(scores.points[1] != 0 && scores.uploaded == 0)
		{
			TextRenderer.drawText(bufferGraphics, "Upload your last score", 88, 137, 1, 1);
			TextRenderer.drawText(bufferGraphics, "by pressing the upload", 88, 149, 1, 1);
			TextRenderer.drawText(bufferGraphics, "score softkey button.", 88, 161, 1, 1);
			TextRenderer.drawText(bufferGraphics, "Upload Score", 3, 197, 1, 0);
		}
		TextRenderer.drawText(bufferGraphics, "Back", 173, 197, 1, 2);
	}

	private void drawHelp()
	{
		bufferGraphics.drawImage(backgroundImage, 88, 0, Graphics.HCENTER | Graphics.TOP);
		if(screen == 60)
		{
			TextRenderer.drawText(bufferGraphics, "Introduction", 88, 30, 3, 1);
		} else
		{
			TextRenderer.drawText(bufferGraphics, "Instructions", 88, 30, 3, 1);
		}
		int last = (-scrollOffset / lineHeight) + visibleLines;
		if(last > helpLines.length)
		{
			last = helpLines.length;
		}
		for(int i = -scrollOffset / lineHeight; i < last; i++)
		{
			// A line following an empty one is drawn as a heading
			if(i != 0 && helpLines[i - 1].equals(""))
			{
				TextRenderer.drawText(bufferGraphics, helpLines[i], 88, (58 + (lineHeight * i) + scrollOffset) - 1, 2, 1);
			} else
			{
				TextRenderer.drawText(bufferGraphics, helpLines[i], 88, 60 + (lineHeight * i) + scrollOffset, 1, 1);
			}
		}
		// The up arrow shows once the text has scrolled; the down arrow shows while lines below
		// the visible ones remain. Each arrow is a different 7 by 7 cell of arrowsImage.
		if(scrollOffset < 0)
		{
			bufferGraphics.setClip(84, 48, 7, 7);
			bufferGraphics.drawImage(arrowsImage, 70, 48, Graphics.TOP | Graphics.LEFT);
		}
		if((visibleLines - 1) - (scrollOffset / lineHeight) < helpLines.length - 1)
		{
			bufferGraphics.setClip(84, 183, 7, 7);
			bufferGraphics.drawImage(arrowsImage, 63, 183, Graphics.TOP | Graphics.LEFT);
		}
		if(screen == 60)
		{
			TextRenderer.drawText(bufferGraphics, "Next", 3, 197, 1, 0);
		} else
		{
			TextRenderer.drawText(bufferGraphics, "Back", 173, 197, 1, 2);
		}
	}

	/**
	 * Without needsRedraw, only the background under the highlighted tile is repainted. The five
	 * tiles are 30 by 30 cells at x 43 + 15 * i, alternating between y 134 and y 159.
	 */
	private static void drawSelectCharacter()
	{
		if(needsRedraw)
		{
			bufferGraphics.setClip(0, 0, 176, 208);
		} else
		{
			bufferGraphics.setClip(43 + (characterIndex * 15), characterIndex % 2 == 0 ? 134 : 159, 30, 30);
		}
		bufferGraphics.drawImage(backgroundImage, 88, 0, Graphics.HCENTER | Graphics.TOP);
		if(needsRedraw)
		{
			bufferGraphics.setClip(86, 25, 80, 100);
			// Fighter portraits are 80 by 100 cells, three per row. For example, index 4 shifts
			// the sheet 80 pixels left and 100 up to reach the second cell of the second row.
			bufferGraphics.drawImage(fighterImages, 86 - ((characterIndex < 3 ? characterIndex : characterIndex - 3) * 80), characterIndex < 3 ? 25 : -75, Graphics.TOP | Graphics.LEFT);
			bufferGraphics.setClip(0, 0, 176, 208);
			TextRenderer.drawText(bufferGraphics, characterNames[characterIndex], 10, 22, 3, 0);
			bufferGraphics.setClip(0, 0, 176, 208);
			TextRenderer.drawText(bufferGraphics, "PUNCH", 10, 55, 2, 0);
			TextRenderer.drawText(bufferGraphics, "KICK", 10, 68, 2, 0);
			TextRenderer.drawText(bufferGraphics, "SPEED", 10, 81, 2, 0);
			TextRenderer.drawText(bufferGraphics, "DEFEND", 10, 94, 2, 0);
			TextRenderer.drawText(bufferGraphics, "POWER", 10, 107, 2, 0);
			bufferGraphics.setClip(0, 0, 176, 208);
			for(int i = 0; i < 5; i++)
			{
				bufferGraphics.setColor(255, 255, 0);
				bufferGraphics.fillRect(80, 55 + (i * 13)
					, moveStats[characterIndex][i] * 4, 9);
				bufferGraphics.setColor(0, 0, 0);
				bufferGraphics.drawRect(80, 55 + (i * 13)
					, moveStats[characterIndex][i] * 4, 9);
			}
			TextRenderer.drawText(bufferGraphics, "Select", 3, 197, 1, 0);
			TextRenderer.drawText(bufferGraphics, "Back", 173, 197, 1, 2);
			needsRedraw = false;
		}
		for(int i = 0; i < 5; i++)
		{
			bufferGraphics.setClip(43 + (i * 15), i % 2 == 0 ? 134 : 159, 30, 30);
			bufferGraphics.drawImage(characterImages, (43 + (i * 15)) - (i * 30), i % 2 == 0 ? 134 : 159, Graphics.TOP | Graphics.LEFT);
		}

		bufferGraphics.setClip(43 + (characterIndex * 15), characterIndex % 2 == 0 ? 134 : 159, 30, 30);
		// The highlighted tile swaps between sheet cells 6 and 7 every 3 ticks, matching the
		// timer's repaint every 3 ticks on this screen.
		if(frameCount % 6 < 3)
		{
			bufferGraphics.drawImage(characterImages, (43 + (characterIndex * 15)) - 180, characterIndex % 2 == 0 ? 134 : 159, Graphics.TOP | Graphics.LEFT);
		} else
		{
			bufferGraphics.drawImage(characterImages, (43 + (characterIndex * 15)) - 210, characterIndex % 2 == 0 ? 134 : 159, Graphics.TOP | Graphics.LEFT);
		}
	}

	private void drawUploadStatus()
	{
		if(backgroundImage != null)
		{
			bufferGraphics.drawImage(backgroundImage, 88, 0, Graphics.HCENTER | Graphics.TOP);
		}
		if(screen == 31)
		{
			statusText = "Loading ...";
		}
		// The status line sits at y 104 in large text while loading, and at y 74 in smaller text
		// on the upload screen.
		TextRenderer.drawText(bufferGraphics, statusText, 87, 104 - (screen == 31 ? 0 : 30), screen == 31 ? 3 : 2, 1);
		if(screen == 33)
		{
			// The rank line shows in steps 2 and 3 and the message in steps 1 and 3. In step 1 the
			// message moves up 12 pixels into the rank's place.
			if(uploadStep != 1)
			{
				TextRenderer.drawText(bufferGraphics, rankText, 87, 92, 3, 1);
			}
			if(uploadStep != 2)
			{
				try
				{
					// Wrap the message into lines of 30 characters
					int l = messageText.length();
					// For a 70-character message this draws 0 to 30, 30 to 60 and 60 to 70 at y
					// 110, 122 and 134; a message of exactly 60 characters ends with 30 to 60.
					int k = 0;
					for(int i = 0; i < l; i += 30)
					{
						if(i + 30 < l)
						{
							TextRenderer.drawText(bufferGraphics, messageText.substring(i, i + 30), 87, (110 + k) - (uploadStep == 1 ? 12 : 0), 1, 1);
							k += 12;
							continue;
						}
						TextRenderer.drawText(bufferGraphics, messageText.substring(i, l), 87, (110 + k) - (uploadStep == 1 ? 12 : 0), 1, 1);

					}

				}
				catch(Exception e) { }
			}
			TextRenderer.drawText(bufferGraphics, "Cancel", 173, 197, 1, 2);
		}
	}

	private static void drawThanks()
	{
		bufferGraphics.drawImage(backgroundImage, 88, 0, Graphics.HCENTER | Graphics.TOP);
		// Silences the sounds started with index 0 on the menus and index 1 at the continue
		// prompt. paint calls this every time state 20 is drawn.
		soundPlayer.stop2(0, 0);
		soundPlayer.stop2(1, 0);
		TextRenderer.drawText(bufferGraphics, "Thanks for playing", 87, 64, 2, 1);
		TextRenderer.drawText(bufferGraphics, "Pendekar 3G", 87, 80, 3, 1);
		TextRenderer.drawText(bufferGraphics, "Developer: Nimbus Games", 88, 132, 1, 1);
		TextRenderer.drawText(bufferGraphics, "www.nimbusgames.example", 88, 141, 2, 1);
	}




	/**
	 * paused stays true for the whole switch, so no tick can act on a half-loaded state. State 32
	 * loads the match and is stored as 90.
	 */
	public final void setState(int nextScreen)
	{
		paused = true;
		if(nextScreen == 32)
		{
			releaseImages();
			startMatch(FightCanvas.characterIndex);
			nextScreen = 90;
		} else
			if(nextScreen == 0)
			{
				// Sent as the f field with score uploads until a step-3 reply clears it.
				sessionFlag = 1;
				if(timer == null)
				{
					// The timer is created only once; later calls with state 0 only set
					// sessionFlag.
					timer = new Timer();
					// Game tick, roughly 12 frames per second
					timer.schedule(new TimerTask() {

						public final void run()
						{
							if(!paused)
							{
								// The wrap lands at 49, past the 48-tick intro, so the intro text
								// does not come back during a long fight.
								if(++frameCount == 9999)
								{
									frameCount = 49;
								}
								if(frameCount % 50 == 0)
								{
									System.gc();
								}
								if(screen == 90)
								{
									if(!roundOver && frameCount > 48)
									{
										// With 83 ms ticks, 12 ticks are about one second. At 0,
										// endRound sets roundOver, so it runs only once per round.
										if(frameCount % 12 == 0)
										{
											if(timeLeft > 0)
											{
												timeLeft--;
												needsRedraw = true;
											} else
											{
												endRound();
											}
										}
									}
									sprites.update();
									repaint();
								} else
									if(screen == 31)
									{
										// setState(31) has already painted "Loading ...", so it
										// stays on screen while state 32 loads the match on this
										// thread.
										setState(32);
									} else
										if(screen == 0)
										{
											setState( 11);
										} else
											if(screen ==  11 || screen ==  12 || screen == 70)
											{
												if(frameCount % 5 == 0)
												{
													repaint();
													serviceRepaints();
												}
											} else
												if(screen == 80)
												{
													if(frameCount % 3 == 0)
													{
														repaint();
													}
												} else
													if(screen == 20)
													{
														// The sleep runs on the timer thread so the goodbye
														// screen stays visible before the midlet ends.
														try
														{
															Thread.sleep(2000L);
														}
														catch(Exception e) { }
														midlet.destroyApp(false);
														midlet.notifyDestroyed();
													}
							}
						}
					}
					, 0L, 83L);
				}
			} else
				if(nextScreen ==  11)
                {
					// Reached from the first tick while screen is 0. If reading the gid or uid
					// property or building the record throws, it is rebuilt with an empty uid and
					// whatever gid was read.
					soundPlayer = createSoundPlayer();
					String gid = "";
					String uid = null;
					try
					{
						gid = midlet.getAppProperty("gid");
						uid = midlet.getAppProperty("uid");
						scores = new SaveRecord(gid, uid);
					}
					catch(Exception e)
					{
						scores = new SaveRecord(gid, "");
					}
					try
					{
						backgroundImage = Image.createImage("/MainLogo.png");
					}
					catch(Exception e)
					{
						System.out.println((new StringBuffer()).append("Image not found\n").append(e).toString());
					}
					try
					{
						Thread.sleep(2000L);
					}
					catch(Exception e) { }
					try
					{
						soundPlayer.play2(0, 50, 1, 1);
					}
					catch(Exception e) { }
					frameCount = 0;
					// drawLoading was the only user of the logo, and state 0 is never drawn again
					// after this point.
					midlet.logoImage = null;
				} else
					if(nextScreen ==  12)
                    {
						// The array is rebuilt because the pause menu of state 80 replaced it with
						// three entries. The music restarts unless it was already started by state
						// 11.
						menuItems = (new String[] {
							"Arcade", "Sound Off", "Instructions", "High Score", "Exit"
						})
						;
						menuItems[1] = soundPlayer.enabled ? "Sound Off" : "Sound On";
						if(screen !=  11)
                        {
							screen = nextScreen;
							try
							{
								soundPlayer.play2(0, 50, 1, 1);
							}
							catch(Exception e) { }
						}
						releaseImages();
						try
						{
							backgroundImage = Image.createImage("/MainLogo.png");
							arrowsImage = Image.createImage("/LRUD.png");
							blurImage = Image.createImage("/Blur.png");
						}
						catch(Exception e)
						{
							System.out.println((new StringBuffer()).append("Image not found\n").append(e).toString());
						}
						frameCount = 0;
					} else
						if(nextScreen == 40 || nextScreen == 60 || nextScreen == 50 || nextScreen == 70)
						{
							releaseImages();
							// Help text and arrows load only for the two help pages; the scores
							// page needs only the background.
							if(nextScreen != 50 && nextScreen != 70)
							{
								loadHelpText(nextScreen);
							}
							scrollOffset = 0;
							blurImage = null;
							try
							{
								backgroundImage = Image.createImage("/SelectBack.png");
								if(nextScreen != 50 && nextScreen != 70)
								{
									arrowsImage = Image.createImage("/LRUD.png");
								}
							}
							catch(Exception e) { }
							frameCount = 0;
						} else
							if(nextScreen == 80)
							{
								releaseImages();
								// These three items serve the pause menu of the coming fight.
								// characterIndex starts at 0, and needsRedraw forces the first
								// full draw.
								menuItems = (new String[] {
									"Main Menu", "Sound Off", "Exit"
								})
								;
								menuItems[1] = soundPlayer.enabled ? "Sound Off" : "Sound On";
								characterIndex = 0;
								needsRedraw = true;
								arrowsImage = null;
								try
								{
									backgroundImage = Image.createImage("/SelectBack.png");
									characterImages = Image.createImage("/CharImages.png");
									fighterImages = Image.createImage("/FighterImages.png");
								}
								catch(Exception e) { }
								frameCount = 0;
							} else
								if(nextScreen == 31)
								{
									needsRedraw = true;
									// The select sheets are dropped here so their memory is free
									// before startMatch loads the fight images.
									characterImages = null;
									fighterImages = null;
								} else
									if(nextScreen == 33)
									{
										System.out.println("in");
										needsRedraw = true;
										characterImages = null;
										fighterImages = null;
										// uploadStep was set by keyPressed before this call; the
										// new thread runs run() and reads it.
										networkThread = new Thread(this);
										networkThread.start();
									} else
										if(nextScreen == 20)
										{
											releaseImages();
											try
											{
												backgroundImage = Image.createImage("/SelectBack.png");
											}
											catch(Exception e) { }
										}
		screen = nextScreen;
		// The fight is repainted by every tick, and state 0 is left on the first tick, so neither
		// is painted here.
		if(nextScreen != 0 && nextScreen != 90)
		{
			repaint();
			serviceRepaints();
			System.gc();
		}
		paused = false;
	}

	/**
	 * Clears the references to images, help text, sprites and both fighters so System.gc can
	 * reclaim them before the next screen loads its own. After this, player and opponent stay null
	 * until startMatch.
	 */
	private void releaseImages()
	{
		try
		{
			if(backgroundImage != null)
			{
				backgroundImage = null;
			}
			if(blurImage != null)
			{
				blurImage = null;
			}
			if(arrowsImage != null)
			{
				arrowsImage = null;
			}
			if(characterImages != null)
			{
				characterImages = null;
			}
			if(smallCharImages != null)
			{
				smallCharImages = null;
			}
			if(barImage != null)
			{
				barImage = null;
			}
			if(fighterImages != null)
			{
				fighterImages = null;
			}
			if(helpLines != null)
			{
				helpLines = null;
			}
			if(sprites != null)
			{
				sprites = null;
			}
			if(player != null)
			{
				player = null;
			}
			if(opponent != null)
			{
				opponent = null;
			}
		}
		catch(Exception e) { }
		System.gc();
	}

	/**
	 * Only the fight waits for a key to resume; the timer takes every other screen on again.
	 */
	public final void showNotify()
	{
		if(screen != 90)
		{
			paused = false;
		}
		repaint();
	}

	public final void hideNotify()
	{
		// While paused the fight waits for a key; needsRedraw makes the next frame repaint the HUD
		// as well.
		needsRedraw = true;
		paused = true;
		repaint();
	}

	public final void keyPressed(final int keyCode)
	{
		// Any exception from the handlers below is swallowed, so a failing key press changes
		// nothing further.
		try
		{
			if(screen == 90)
			{
				handleKey(keyCode);
			} else
				if(screen ==  11 || screen == 12)
                {
					handleKeyMenu(keyCode);
				} else
					if(screen == 50)
					{
						if(keyCode == -7)
						{
							setState(12);
						} else
							if(keyCode == -6 && scores.points[1] != 0 && scores.uploaded == 0)
							{
								// No nickname and no phone opens the phone form (step 1). A phone
								// without a nickname opens the login form (step 2). A known
								// nickname uploads at once (step 3). The forms go to the midlet's
								// command listener.
								if(scores.nickname.equals("") && scores.phoneNumber.equals(""))
								{
									uploadStep = 1;
									midlet.phoneField = new TextField("Phone No:", scores.phoneNumber, 15, TextField.PHONENUMBER);
									midlet.form = new Form("Upload Score");
									midlet.form.append(midlet.phoneField);
									midlet.form.append("Note: You will receive a password via SMS");
									midlet.form.append("shortly so it is very important to enter");
									midlet.form.append("your phone number correctly. Once you get");
									midlet.form.append("your password, try uploading your score");
									midlet.form.append("again.");
									midlet.form.addCommand(midlet.loginCommand);
									midlet.form.addCommand(midlet.cancelCommand);
									midlet.form.setCommandListener(midlet);
									midlet.display.setCurrent(midlet.form);
								} else
									if(scores.nickname.equals(""))
									{
										uploadStep = 2;
										midlet.phoneField = new TextField("Phone No:", scores.phoneNumber, 15, TextField.PHONENUMBER);
										midlet.passwordField = new TextField("Password:", scores.token, 15, TextField.PASSWORD);
										midlet.form = new Form("Login");
										midlet.form.append(midlet.phoneField);
										midlet.form.append(midlet.passwordField);
										midlet.form.addCommand(midlet.loginCommand);
										midlet.form.addCommand(midlet.cancelCommand);
										midlet.form.setCommandListener(midlet);
										midlet.display.setCurrent(midlet.form);
									} else
									{
										uploadStep = 3;
										setState(33);
									}
							}
					} else
						if(screen == 40 || screen == 60)
						{
							handleKeyHelp(keyCode);
						} else
							if(screen == 80)
							{
								handleKeySelect(keyCode);
							} else
								if(screen == 33 && keyCode == -7)
								{
									// Clearing the field makes the running upload thread quit at
									// its next check without touching the status texts.
									networkThread = null;
									setState(50);
								}
		}
		catch(Exception e) { }
	}

	public final void keyRepeated(int keyCode)
	{
		if(screen == 90)
		{
			handleKeyRepeat(keyCode);
		}
	}

	public final void keyReleased(int keyCode)
	{
		if(screen == 90)
		{
			handleKeyReleased(keyCode);
		}
	}

	private void handleKey(int keyCode)
	{
		// At the continue prompt, -6 zeroes the score and replays the current level from round 1;
		// -7 saves the total and opens the scores page.
		if(showContinue && !paused)
		{
			if(keyCode == -6)
			{
				totalScore = 0;
				nextRound(1);
				showContinue = false;
				soundPlayer.stop2(1, 0);
				return;
			}
			if(keyCode == -7)
			{
				scores.save(totalScore, 0, scores.nickname, scores.phoneNumber);
				setState(50);
				soundPlayer.stop2(1, 0);
				return;
			}
			return;
		}
		// -6 opens the pause menu and stops the ticks. -7 closes the menu and resumes play in any
		// case, which also resumes after hideNotify.
		if(keyCode == -6 && pauseState == 0)
		{
			pauseState = 1;
			paused = true;
			repaint();
			serviceRepaints();
			return;
		}
		if(keyCode == -7)
		{
			pauseState = 0;
			menuIndex = 0;
			paused = false;
			repaint();
			serviceRepaints();
			return;
		}
		if(pauseState > 0)
		{
			int action = getGameAction(keyCode);
			if(action == FIRE || keyCode == KEY_NUM5 || keyCode == -6
				)
			{
				// Menu items here are the three set by setState(80): main menu, sound toggle,
				// exit.
				if(menuIndex == 0)
				{
					setState(12);
				} else
					if(menuIndex == 1)
					{
						try
						{
							if(soundPlayer.enabled)
							{
								soundPlayer.stop2(0, 0);
								soundPlayer.enabled = false;
								menuItems[1] = "Sound On";
							} else
							{
								soundPlayer.enabled = true;
								menuItems[1] = "Sound Off";
							}
						}
						catch(Exception e) { }
						pauseState = 0;
						menuIndex = 0;
						paused = false;
						repaint();
						serviceRepaints();
					} else
					{
						setState(20);
					}
			} else
				if(action == LEFT || keyCode == KEY_NUM4)
				{
					menuIndex--;
					if(menuIndex < 0)
					{
						menuIndex = menuItems.length - 1;
					}
					repaint();
					serviceRepaints();
				} else
					if(action == RIGHT || keyCode == KEY_NUM6)
					{
						menuIndex++;
						if(menuIndex > menuItems.length - 1)
						{
							menuIndex = 0;
						}
						repaint();
						serviceRepaints();
					}
		} else
			if(!roundOver && pauseState == 0)
			{
				// Fight keys count from tick 60, 12 ticks after Fight is shown, and only while the
				// player has health.
				if(frameCount >= 60 && playerHealth > 0)
				{
					int gameKey = getGameAction(keyCode);
					// Frames below 2 face right, frames 12 and 13 face left
					if(keyCode == KEY_NUM1 && player.actionType == 0)
					{
						if(player.frame < 2)
						{
							player.setOffset(0, 0);
							// Left-facing frames are the right-facing ones plus 12: attack 1 uses
							// 4 or 16, attack 2 uses 5 or 17, the combos 8/9 or 20/21, and the
							// dash 2 or 14.
							player.frame = 4;
							soundPlayer.play2(7, 50, 1, 1);
							return;
						}
						if(player.frame >= 12 && player.frame < 14)
						{
							player.setOffset(0, 0);
							player.frame = 16;
							soundPlayer.play2(7, 50, 1, 1);
							return;
						}
					} else
					if(keyCode == KEY_NUM2 && player.actionType == 0)
					{
						if(player.frame < 2)
						{
							player.setOffset(0, 0);
							player.frame = 5;
							soundPlayer.play2(8, 50, 1, 1);
							return;
						}
						if(player.frame >= 12 && player.frame < 14)
						{
							player.setOffset(0, 0);
							player.frame = 17;
							soundPlayer.play2(8, 50, 1, 1);
							return;
						}
					} else
					if(keyCode == KEY_NUM7 && leftEnergy / 24 > 0 && player.actionType == 0)
					{
						// Combos need an energy level of at least 1 and spend 24. Their actionType
						// (1 or 2) keeps every other move blocked until it returns to 0.
						if(player.frame < 2)
						{
							player.actionType = 1;
							player.setOffset(1, 0);
							player.frame = 8;
							leftEnergy -= 24;
							soundPlayer.play2(7, 50, 1, 1);
							return;
						}
						if(player.frame >= 12 && player.frame < 14)
						{
							player.actionType = 1;
							player.setOffset(-1, 0);
							player.frame = 20;
							leftEnergy -= 24;
							soundPlayer.play2(7, 50, 1, 1);
							return;
						}
					} else
						if(keyCode == KEY_NUM8 && leftEnergy / 24 > 0 && player.actionType == 0)
						{
							if(player.frame < 2)
							{
								player.actionType = 2;
								player.setOffset(1, 0);
								player.frame = 9;
								leftEnergy -= 24;
								soundPlayer.play2(8, 50, 1, 1);
								return;
							}
							if(player.frame >= 12 && player.frame < 14)
							{
								player.actionType = 2;
								player.setOffset(-1, 0);
								player.frame = 21;
								leftEnergy -= 24;
								soundPlayer.play2(8, 50, 1, 1);
								return;
							}
						} else
							if(keyCode == KEY_NUM9 && leftEnergy / 24 == 3 && player.actionType == 0)
							{
								// The super combo reuses combo 1's frames, but its actionType of 3
								// makes drawFight flash the screen red.
								if(player.frame < 2)
								{
									player.actionType = 3;
									player.setOffset(1, 0);
									player.frame = 8;
									leftEnergy = 0;
									soundPlayer.play2(9, 50, 1, 1);
									return;
								}
								if(player.frame >= 12 && player.frame < 14)
								{
									player.actionType = 3;
									player.setOffset(-1, 0);
									player.frame = 20;
									leftEnergy = 0;
									soundPlayer.play2(9, 50, 1, 1);
									return;
								}
							} else
								if(gameKey == LEFT || keyCode == KEY_NUM4)
								{
									// The offset is the SPEED stat signed by direction. For
									// example, a stat of 9 gives -9 for left and 9 for right, in
									// either facing.
									if(player.frame < 2 && player.actionType == 0)
									{
										player.setOffset(-moveStats[characterIndex][2], 0);
										return;
									}
									if(player.frame >= 12 && player.frame < 14 && player.actionType == 0)
									{
										player.setOffset(-moveStats[characterIndex][2], 0);
										return;
									}
								} else
									if(gameKey == RIGHT || keyCode == KEY_NUM6)
									{
										if(player.frame < 2 && player.actionType == 0)
										{
											player.setOffset(moveStats[characterIndex][2], 0);
											return;
										}
										if(player.frame >= 12 && player.frame < 14 && player.actionType == 0)
										{
											player.setOffset(moveStats[characterIndex][2], 0);
											return;
										}
									} else
										if(gameKey == FIRE || keyCode == KEY_NUM5)
										{
											// Fire or 5 dashes 10 in the facing direction: +10
											// with frame 2 when facing right, -10 with frame 14
											// when facing left.
											if(player.frame < 2 && player.actionType == 0)
											{
												player.setOffset(10, 0);
												player.frame = 2;
											} else
												if(player.frame >= 12 && player.frame < 14 && player.actionType == 0)
												{
													player.setOffset(-10, 0);
													player.frame = 14;
												}
										}
				}
			}
	}

	private void handleKeyRepeat(int keyCode)
	{
		// Held direction keys keep walking. This requires tick 61 or later, one tick after
		// keyPressed's threshold of 60.
		if(!roundOver && pauseState == 0)
		{
			if(frameCount > 60 && playerHealth > 0)
			{
				int gameAction = getGameAction(keyCode);
				if(gameAction == LEFT || keyCode == KEY_NUM4)
				{
					if(player.frame < 2 && player.actionType == 0)
					{
						player.setOffset(-moveStats[characterIndex][2], 0);
						return;
					}
					if(player.frame >= 12 && player.frame < 14 && player.actionType == 0)
					{
						player.setOffset(-moveStats[characterIndex][2], 0);
						return;
					}
				} else
					if(gameAction == RIGHT || keyCode == KEY_NUM6)
					{
						if(player.frame < 2 && player.actionType == 0)
						{
							player.setOffset(moveStats[characterIndex][2], 0);
							return;
						}
						if(player.frame >= 12 && player.frame < 14 && player.actionType == 0)
						{
							player.setOffset(moveStats[characterIndex][2], 0);
							return;
						}
					}
			}
		}
	}

	private void handleKeyReleased(int keyCode)
	{
		int gameAction = getGameAction(keyCode);
		if(gameAction == LEFT || keyCode == KEY_NUM4 || gameAction == RIGHT || keyCode == KEY_NUM6
				)
		{
			// Only standing or walking frames return to the stand frame (0 or 12) and stop; an
			// attack in progress is left alone.
			if(player.frame < 2)
			{
				player.setOffset(0, 0);
				player.frame = 0;
			} else
				if(player.frame >= 12 && player.frame < 14)
				{
					player.setOffset(0, 0);
					player.frame = 12;
				}
		}
	}

	private void handleKeySelect(int keyCode)
	{
		if(keyCode == -7)
		{
			setState(12);
			return;
		}
		// -6, 5 or fire all go to state 31, which loads the fight for characterIndex.
		if(keyCode == -6)
		{
			setState(31);
			return;
		}
		int action = getGameAction(keyCode);
		if(keyCode == KEY_NUM5 || action == FIRE
			)
		{
			setState(31);
		} else
			if(keyCode == KEY_NUM4 || action == LEFT)
			{
				// Selection wraps within 0 to 4, and needsRedraw repaints the portrait and stat
				// bars.
				needsRedraw = true;
				characterIndex--;
				if(characterIndex < 0)
				{
					characterIndex = 4;
				}
				try
				{
					soundPlayer.play2(2, 50, 1, 1);
				}
				catch(Exception e) { }
			} else
				if(keyCode == KEY_NUM6 || action == RIGHT)
				{
					needsRedraw = true;
					characterIndex++;
					if(characterIndex > 4)
					{
						characterIndex = 0;
					}
					try
					{
						soundPlayer.play2(2, 50, 1, 1);
					}
					catch(Exception e) { }
				}
		repaint();
		serviceRepaints();
	}

	private void handleKeyHelp(int keyCode)
	{
		if(keyCode == -7)
		{
			// -7 goes back only from the instructions page, and -6 continues only from the
			// introduction page to character selection.
			if(screen == 40)
			{
				setState(12);
			}
			return;
		}
		if(keyCode == -6)
		{
			if(screen == 60)
			{
				setState(80);
			}
			return;
		}
		int action = getGameAction(keyCode);
		if(action == UP || keyCode == KEY_NUM2
			)
		{
			if(scrollOffset < 0)
			{
				// Pages move by 9 lines, one fewer than visibleLines, so one line of the previous
				// page stays in view.
				scrollOffset += (visibleLines - 1) * lineHeight;
			}
		} else if(action == DOWN || keyCode == KEY_NUM8
			)
			{
				if(visibleLines - (scrollOffset / lineHeight) < helpLines.length)
				{
					scrollOffset -= (visibleLines - 1) * lineHeight;
				}
			}
		repaint();
		serviceRepaints();
	}


	private void handleKeyMenu(int keyCode)
	{
		int action = getGameAction(keyCode);
		if(screen ==  11)
        {
			// On the press-any-key screen, every key just opens the menu.
			setState(12);
			return;
		}
		if(action == FIRE || keyCode == KEY_NUM5 || keyCode == -6
			)
		{
			if(menuIndex == 0)
			{
				// Arcade first shows the introduction page, whose Next leads to character
				// selection.
				setState(60);
				menuIndex = 0;
			} else
				if(menuIndex == 1)
				{
					try
					{
						if(soundPlayer.enabled)
						{
							soundPlayer.stop2(0, 0);
							soundPlayer.enabled = false;
							menuItems[1] = "Sound On";
						} else
						{
							soundPlayer.enabled = true;
							menuItems[1] = "Sound Off";
							try
							{
								soundPlayer.play2(0, 50, 1, 1);
							}
							catch(Exception e) { }
						}
					}
					catch(Exception e) { }
				} else
					if(menuIndex == 2)
					{
						setState(40);
					} else
						if(menuIndex == 3)
						{
							setState(50);
						} else
						{
							setState(20);
						}

		} else
		{
			if(action == LEFT || keyCode == KEY_NUM4 || action == UP || keyCode == KEY_NUM2
				)
			{
				menuIndex--;
				if(menuIndex < 0)
				{
					menuIndex = menuItems.length - 1;
				}
			} else
				if(action == RIGHT || keyCode == KEY_NUM6 || action == DOWN || keyCode == KEY_NUM8
					)
				{
					menuIndex++;
					if(menuIndex > menuItems.length - 1)
					{
						menuIndex = 0;
					}
				}
		}
		repaint();
	}

	private static final BaseSound createSoundPlayer()
	{
		BaseSound sound;
		try
		{
			// Use the Nokia sound implementation when the device provides its API
			Class.forName("com.nokia.mid.sound.Sound");
			// The SoundPlayer class is loaded by name only after the probe succeeds; any failure
			// falls back to the base player.
			sound = (BaseSound)Class.forName("SoundPlayer").newInstance();
		}
		catch(Exception e)
		{
			sound = new BaseSound();
		}
		return sound;
	}

	private void startMatch(int character)
	{
		System.gc();
		// Resets every match field for round 1 of level 1 with the chosen character before the
		// images load.
		stageStart = -37;
		lastStageStart = stageStart;
		needsRedraw = true;
		round1Result = 0;
		round2Result = 0;
		round3Result = 0;
		showContinue = false;
		timeLeft = 99;
		round = 1;
		pauseState = 0;
		menuIndex = 0;
		frameCount = 0;
		roundOver = false;
		characterIndex = character;
		level = 1;
		totalScore = 0;
		leftEnergy = 0;
		rightEnergy = 0;
		playerHealth = 70;
		opponentHealth = 70;
		Random rand = new Random();
		opponentOrder = new int[] {
			99, 99, 99, 99, 99
		}
		;
		// Pick four distinct opponents other than the chosen character
		for(int i = 0; i < opponentOrder.length - 1; i++)
		{
			// Draws until the candidate is neither the player nor an opponent already chosen.
			// Unfilled slots hold 99, so they never match. For example, the player choosing 2 gets
			// some order of 0, 1, 3 and 4.
			boolean search = true;
			int select = 0;
			while(search )
            {
				boolean dup = false;
				select = Math.abs(rand.nextInt()) % 5;
				for(int j = 0; j < opponentOrder.length - 1; j++)
				{
					if(select == opponentOrder[j] || select == characterIndex  )
                    {
						dup = true;
					}
				}

				if(!dup)
				{
					search = false;
				}
			}

			opponentOrder[i] = select;
		}

		try
		{
			blurImage = Image.createImage("/Blur.png");
			backgroundImage = Image.createImage("/PlayBack.png");
			smallCharImages = Image.createImage("/SCharImages.png");
			barImage = Image.createImage("/Bar.png");
			// Each fighter's sheet is "/" + name + ".png". The player stands at x 24, and the
			// opponent's right edge sits at x 152.
			player = new Fighter(Image.createImage((new StringBuffer()).append("/").append(characterNames[characterIndex]).append(".png").toString()), 24, 119, 176, 208, 4, 7, true);
			opponent = new Fighter(Image.createImage((new StringBuffer()).append("/").append(characterNames[opponentOrder[level - 1]]).append(".png").toString()), 152 - player.frameWidth, 119, 176, 208, 4, 7, false);
		}
		catch(Exception e) { }
		sprites = new SpriteList();
		sprites.insertSorted(player);
		sprites.insertSorted(opponent);
		soundPlayer.stop2(1, 0);
		System.gc();
	}

	private void nextRound(int round)
	{
		System.gc();
		FightCanvas.round = round;
		// Round 1 comes only from the continue prompt, so round results and energy reset here;
		// rounds 2 and 3 keep the energy built so far.
		if(FightCanvas.round == 1)
		{
			round1Result = 0;
			round2Result = 0;
			round3Result = 0;
			leftEnergy = 0;
			rightEnergy = 0;
		}
		pauseState = 0;
		menuIndex = 0;
		stageStart = -37;
		lastStageStart = stageStart;
		roundOver = false;
		paused = false;
		frameCount = 0;
		timeLeft = 99;
		playerHealth = 70;
		opponentHealth = 70;
		needsRedraw = true;
		player.setPosition(24, 119);
		player.frame = 0;
		opponent.setPosition(152 - player.frameWidth, 119);
		// Frame 12 is the left-facing stand, so the opponent faces the player.
		opponent.frame = 12;
	}

	private void nextLevel()
	{
		System.gc();
		round = 1;
		round1Result = 0;
		round2Result = 0;
		round3Result = 0;
		pauseState = 0;
		menuIndex = 0;
		stageStart = -37;
		lastStageStart = stageStart;
		roundOver = false;
		paused = false;
		showContinue = false;
		frameCount = 0;
		timeLeft = 99;
		playerHealth = 70;
		opponentHealth = 70;
		needsRedraw = true;
		player.setPosition(24, 119);
		player.frame = 0;
		opponent.setPosition(152 - player.frameWidth, 119);
		opponent.frame = 12;
		// level rises before the image load so that opponentOrder[level - 1] names the next
		// opponent.
		level++;
		leftEnergy = 0;
		rightEnergy = 0;
		try
		{
			soundPlayer.play2(6, 50, 1, 1);
		}
		catch(Exception e) { }
		try
		{
			opponent.setImage(Image.createImage((new StringBuffer()).append("/").append(characterNames[opponentOrder[level - 1]]).append(".png").toString()));
		}
		catch(Exception e) { }
		System.gc();
	}

	public static final void endRound()
	{
		// Stops both fighters and their special moves, so the result sequence starts from standing
		// poses.
		player.setOffset(0, 0);
		opponent.setOffset(0, 0);
		opponent.actionType = 0;
		player.actionType = 0;
		needsRedraw = true;
		roundOver = true;
		frameCount = 0;
		// Only strictly more health wins, so a time-out with equal health is a loss. The winner
		// shows frame 26.
		if(playerHealth > opponentHealth)
		{
			player.frame = 26;
			if(round == 1)
			{
				round1Result = 1;
			} else
				if(round == 2)
				{
					round2Result = 1;
				} else
					if(round == 3)
					{
						round3Result = 1;
					}
			// Health percent plus seconds left plus 100 for untouched health. For example, full
			// health of 70 with 60 seconds left adds 100 + 60 + 100 = 260.
			totalScore += ((playerHealth * 100) / 70) + timeLeft + (playerHealth < 70 ? 0 : 100);
			try
			{
				soundPlayer.play2(3, 50, 1, 1);
			}
			catch(Exception e) { }
		} else
		{
			opponent.frame = 26;
			if(round == 1)
			{
				round1Result = 2;
			} else
				if(round == 2)
				{
					round2Result = 2;
				} else
					if(round == 3)
					{
						round3Result = 2;
					}
			try
			{
				soundPlayer.play2(4, 50, 1, 1);
			}
			catch(Exception e) { }
		}
	}

	private void loadHelpText(int type)
	{
		if(type == 60)
		{
			helpLines = (new String[] {
				"Since the death of The Sultan's", "Chief Warrior, Laksamana Liku", "Tiga, villians of Kampung Dusun", "has been wreaking havoc and", "terrorising villagers. The", "Sultan has decided to look for", "a new Chief Warrior to solve", "this matter. There will be a", "Silat Tournament and the winner", "will be the new Chief Warrior", "and also get the chance to serve", "The Sultan by his side."
			})
			;
		} else
			if(type == 40)
			{
				helpLines = (new String[] {
					"Beat your opponents in 90", "seconds! Win 2 rounds in", "order to proceed to next", "battle.", "", "Control", "Gain energy power in the", "battle in order to release", "combo: Lv1, Lv2 and Lv3.", "", "Key Config", "1   -  attack 1", "2   -  attack 2", "4/left   -   left", "6/right   -   right", "4/left,6/right - defend", "5/fire - run", "7 - combo type 1", "8 - combo type 2", "9 - super combo(Lv3)", "", "Upload Score", "You can upload your last", "score by pressing Upload", "Score soft key in Your", "Scores page. Upload Score", "key available only if", "your last score has not", "been uploaded before."
				})
				;
			}
	}

	// Percent-encodes a form value so characters such as '&', '=' and '+' reach the server intact
	private static String urlEncode(String value)
	{
		// A null value returns null.
		if(value == null)
		{
			return null;
		}
		byte[] bytes = value.getBytes();
		StringBuffer encoded = new StringBuffer();
		for(int i = 0; i < bytes.length; i++)
		{
			// Masking with 0xFF turns a negative byte into 0 to 255, so every byte encodes as two
			// hex digits. For example, '+' becomes %2B, a space %20, and byte 10 is padded to %0A.
			int ch = bytes[i] & 0xFF;
			if((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9') || ch == '-' || ch == '_' || ch == '.' || ch == '*')
			{
				encoded.append((char)ch);
			} else
			{
				encoded.append('%');
				String hex = Integer.toHexString(ch).toUpperCase();
				if(hex.length() < 2)
				{
					encoded.append('0');
				}
				encoded.append(hex);
			}
		}
		return encoded.toString();
	}

	public final void run()
	{
		// Sends one request for the current uploadStep and keeps statusText, rankText and
		// messageText current for drawUploadStatus. After a pause it chains step 2 into step 3 or
		// returns to the scores page.
		statusText = "Connecting...";
		rankText = "";
		messageText = "";
		repaint();
		requestFailed = false;
		Thread thisThread = Thread.currentThread();
		String httpUrl = "";
		String postData = "";
		try
		{
			httpUrl = midlet.getAppProperty("url");
			if(uploadStep == 1)
			{
				// The Phone No field is prefilled from scores.phoneNumber and the Password field from
				// scores.token; these are the values posted as pn and pw.
				postData = (new StringBuffer()).append("pn=").append(urlEncode(scores.phoneNumber)).toString();
			} else
				if(uploadStep == 2)
				{
					// The step-2 login sends the stored phone number and password along with the
					// game's gid property.
					postData = (new StringBuffer()).append("pn=").append(urlEncode(scores.phoneNumber)).append("&pw=").append(urlEncode(scores.token)).append("&gid=").append(midlet.getAppProperty("gid")).toString();
				} else
				{
					// The step-3 score post sends the platform name, the nickname as uid, gid,
					// scores.savedTime as vc, the last score and sessionFlag.
					postData = (new StringBuffer()).append("pm=").append(urlEncode(System.getProperty("microedition.platform"))).append("&uid=").append(urlEncode(scores.nickname)).append("&gid=").append(midlet.getAppProperty("gid")).append("&vc=").append(scores.savedTime).append("&sc=").append(scores.points[1]).append("&f=").append(sessionFlag).toString();
				}
		}
		catch(Exception e)
		{
			// Any failure while building the request skips the connection and goes straight to the
			// failure handling below.
			statusText = "Authentication Failed";
			try
			{
				messageText = midlet.getAppProperty("email");
			}
			catch(Exception ex) { }
			repaint();
			requestFailed = true;
		}
		if(!requestFailed)
		{
			HttpConnection httpConnection = null;
			OutputStream outputStream = null;
			InputStream inputStream = null;
			try
			{
				httpConnection = (HttpConnection)Connector.open(httpUrl);
				httpConnection.setRequestMethod("POST");
				httpConnection.setRequestProperty("IF-Modified-Since", "20 Nov 2001 16:33:19 GMT");
				httpConnection.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Configuration/CLDC-1.0");
				httpConnection.setRequestProperty("Content-Language", "en-US");
				httpConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				// The request is abandoned when the user cancelled or a newer request started
				if(thisThread != networkThread)
				{
					// Each of these checks quits before the next blocking step once the user has
					// cancelled or a newer upload thread has replaced this one.
					return;
				}
				try
				{
					outputStream = httpConnection.openOutputStream();
					if(thisThread != networkThread)
					{
						return;
					}
					if(postData != null)
					{
						outputStream.write(postData.getBytes());
					}
				}
				catch(IOException e)
				{
					// A write failure is rethrown so the outer catch reports "Connection error."
					throw new IOException("Connection error.");
				}
				finally
				{
					try
					{
						if(outputStream != null)
						{
							outputStream.close();
						}
						outputStream = null;
					}
					catch(IOException e)
					{
						outputStream = null;
					}
				}
				if(thisThread != networkThread)
				{
					return;
				}
				int responseCode = httpConnection.getResponseCode();
				// Any code other than 200 is reported as a connection error.
				if(responseCode == 200)
				{
					statusText = "Retrieving data...";
					repaint();
					inputStream = httpConnection.openInputStream();
					if(thisThread != networkThread)
					{
						return;
					}
					if(inputStream != null)
					{
						try
						{
							StringBuffer responseBody = new StringBuffer();
							int ch;
							// Reads byte by byte until end of stream and stores each byte as one
							// char.
							while((ch = inputStream.read()) != -1)
							{
								responseBody.append((char)ch);
							}
							if(uploadStep == 3)
							{
								sessionFlag = 0;
							}
							// Response is "status" or "status|message"
							String output = responseBody.toString();
							// For example, "5|Hello" leaves output "5" and messageText "Hello"; a
							// reply without '|' leaves output as the whole body.
							try
							{
								int splitpos;
								if((splitpos = output.indexOf('|')) != -1)
								{
									output = responseBody.toString().substring(0, splitpos);
									messageText = responseBody.toString().substring(splitpos + 1);
								}
							}
							catch(Exception e)
							{
								System.out.println("Data passing error!!!");
							}
							int status;
							// A body that is not a number makes parseInt throw, which shows
							// "Failed to retrive data." A status of 0 is a rejection and forgets
							// the stored phone number and password.
							if((status = Integer.parseInt(output)) == 0)
							{
								scores.phoneNumber = "";
								scores.token = "";
								if(uploadStep == 1)
								{
									statusText = "Invalid phone number";
								} else
								{
									statusText = "Authentication Failed";
								}
								try
								{
									messageText = midlet.getAppProperty("email");
								}
								catch(Exception ex) { }
								requestFailed = true;
							} else
							{
								// A status above 100 is shown as "over 100" in any step; otherwise
								// the step decides the text.
								if(status > 100)
								{
									statusText = "Your Ranking:";
									rankText = "over 100";
								} else
									if(uploadStep == 1)
									{
										statusText = "Successfully send";
										messageText = "You will receive a password via SMS shortly.  Once you get your password, try uploading your score again.";
									} else
										if(uploadStep == 2)
										{
											statusText = "Successfully verified";
											rankText = "Please wait...";
											// The text after '|' in the login reply becomes the
											// nickname that step 3 then posts as uid.
											scores.nickname = messageText;
										} else
											if(uploadStep == 3)
											{
												statusText = "Your Ranking:";
												rankText = output;
											}
							}
							// Only an accepted step-3 reply passes 1 as the second argument. For
							// example, status 7 saves with 1 and shows rank 7, while steps 1 and 2
							// always pass 0.
							scores.save(scores.points[1], uploadStep == 3 ? status == 0 ? 0 : 1 : 0, scores.nickname, scores.phoneNumber);
						}
						catch(Exception e)
						{
							statusText = "Failed to retrive data.";
							try
							{
								messageText = midlet.getAppProperty("email");
							}
							catch(Exception ex) { }
							requestFailed = true;
						}
						repaint();
					} else
					{
						statusText = "Connection error.";
						try
						{
							messageText = midlet.getAppProperty("email");
						}
						catch(Exception ex) { }
						requestFailed = true;
					}
				} else
				{
					statusText = "Connection error.";
					try
					{
						messageText = midlet.getAppProperty("email");
					}
					catch(Exception ex) { }
					requestFailed = true;
				}
			}
			catch(Exception e)
			{
				statusText = "Connection error.";
				try
				{
					messageText = midlet.getAppProperty("email");
				}
				catch(Exception ex) { }
				requestFailed = true;
			}
			finally
			{
				try
				{
					if(httpConnection != null)
					{
						httpConnection.close();
					}
					if(inputStream != null)
					{
						inputStream.close();
					}
					if(outputStream != null)
					{
						outputStream.close();
					}
				}
				catch(Exception e) { }
			}
			repaint();
		}
		// A cancelled or replaced thread quits here without touching scores or the screen.
		if(thisThread != networkThread)
		{
			return;
		}
		if(requestFailed && uploadStep < 3)
		{
			// A failed step 1 or 2 clears the phone number and password, so the next upload
			// attempt opens the phone form again.
			scores.phoneNumber = "";
			scores.token = "";
			scores.save(scores.points[1], 0, scores.nickname, scores.phoneNumber);
		}
		// Pause before leaving: 10 s after a failed step 1, none after a successful step 2, 5 s
		// after a failed step 2, and 3 s otherwise.
		int delay = 3000;
		if(uploadStep == 1 && requestFailed)
		{
			delay = 10000;
		} else
			if(uploadStep == 2)
			{
				delay = !requestFailed ? 0 : 5000;
			}
		try
		{
			Thread.sleep(delay);
		}
		catch(Exception ex) { }
		if(thisThread != networkThread)
		{
			return;
		}
		// After a successful login the score upload follows straight away
		if(uploadStep == 2 && !requestFailed)
		{
			// A new thread replaces networkThread, so a cancel still stops the chained upload.
			uploadStep = 3;
			networkThread = new Thread(this);
			networkThread.start();
		} else
		{
			// Every other outcome returns to the scores page, which shows the upload key again
			// only while its condition holds.
			setState(50);
		}
		System.gc();
	}

}
