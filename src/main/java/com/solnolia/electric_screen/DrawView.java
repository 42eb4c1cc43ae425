/*
 * Full-screen view that draws randomized glowing lightning bolts. While a finger is down, eight
 * bolts run from the four screen corners and four random edge points to the touch point, and when
 * enabled four more bolts trace the screen borders. Touch events move a shared touch point, start
 * or stop a repeating vibration and a looping sound from the host's SoundPool, and request
 * redraws. A handler loop also invalidates every 30 ms, so each frame regenerates every bolt's
 * shape. Each Lightning picks sorted random nodes along its straight segment, pushes them sideways
 * by a bounded random walk, and strokes the path three times.
 */
package com.solnolia.electric_screen;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.elrilin.electric_screen.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class DrawView extends View {

	private boolean			LOG				= true;
	/**
	 * The tag is the class name minus Config.PACK, so here it becomes "electric_screen.DrawView".
	 */
	private String			TAG				= this.getClass().getName().substring(Config.PACK.length());

	private MainActivity	context;

	/**
	 * Two white core strokes: index 0 keeps the default hairline width and index 1 is 3 px; draw
	 * picks one at random per frame.
	 */
	private Paint[]			paint			= new Paint[2];
	private Paint			redPaint		= new Paint();
	private Paint			dotPaint		= new Paint();

	private Paint			glowPaint		= new Paint();
	private Paint			glowPaint1		= new Paint();

	private Vibrator		vibrator;

	/**
	 * Kept from SoundPool.play on touch down so touch up can stop that same looping stream.
	 */
	private int				streamId;

	/**
	 * A single shared Point whose fields are overwritten on down and move; every touch bolt holds
	 * this object as its end edge.
	 */
	private Point			touchPoint		= new Point();
	private boolean			touching;

	private final int		SCREEN_REFRESH_TIME = 30;

	/**
	 * Shared by every Lightning: the first one's arrays are sized from 40, its constructor then
	 * lowers this to 20, and each refresh rewrites it before that same draw uses it.
	 */
	private int				nodeCount		= 40;

	/**
	 * Indexes 0 to 3 are the fixed screen corners; 4 to 7 are separate Points that refreshCorners
	 * moves along the left, top, right and bottom edges.
	 */
	private Point[]			corners			= new Point[8];
	private Lightning[]		lightnings		= new Lightning[8];
	private Lightning[]		borderLightnings = new Lightning[4];

	public String			color;
	public boolean			vibration;
	public boolean			bordersEffect;
	public boolean			sound;

	public DrawView(Context pContext) {
		super(pContext);

		context = (MainActivity) pContext;

		initCorners();
		initPaints();
		initLightnings();

		// No delay, 10 ms on, 100 ms off; with repeat index 1 it cycles until cancel is called.
		final long[] pattern = new long[]{0, 10, 100};

		setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View pV, MotionEvent pEvent) {
				if (LOG)
					Log.e(TAG, "onTouch - " + pEvent.getAction());
				switch (pEvent.getAction()) {
					case MotionEvent.ACTION_DOWN:
						touching = true;
						touchPoint.x = (int) pEvent.getX();
						touchPoint.y = (int) pEvent.getY();

						if (vibration)
							vibrator.vibrate(pattern, 1);

						if (sound) {
							// Loop count -1 repeats the sound until stop is called with this
							// stream id.
							streamId = context.soundPool.play(context.touchSound, 1, 1, 0, -1, 1);
							if (LOG)
								Log.e(TAG, "play, streamId - " + streamId);
						}

						DrawView.this.invalidate();
						break;
					case MotionEvent.ACTION_UP:
						touching = false;

						if (vibration)
							vibrator.cancel();

						if (sound) {
							if (LOG)
								Log.e(TAG, "stop, streamId - " + streamId);

							context.soundPool.stop(streamId);
						}

						DrawView.this.invalidate();
						break;
					case MotionEvent.ACTION_MOVE:
						touchPoint.x = (int) pEvent.getX();
						touchPoint.y = (int) pEvent.getY();
						DrawView.this.invalidate();
						break;
					default:
						break;
				}
				// Consuming ACTION_DOWN is what lets the following move and up events arrive.
				return true;
			}
		});

		// The Handler is created on the UI thread so its posts, and the invalidate calls in them,
		// run on the main looper.
		context.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				final Handler h = new Handler();
				h.postDelayed(new Runnable() {

					@Override
					public void run() {
						DrawView.this.invalidate();
						// until the view leaves its window: replaced on resume, or the activity ends
						if (getWindowToken() != null)
							h.postDelayed(this, SCREEN_REFRESH_TIME);
					}
				}, SCREEN_REFRESH_TIME);
			}
		});
	}

	/**
	 * Called from the activity's onPause, since the vibration pattern repeats until cancelled.
	 */
	public void stopVibrate() {
		vibrator.cancel();
	}

	@Override
	public void onDraw(Canvas pCanvas) {

		if (touching)
			for (int i = 0; i < corners.length; i++) {
				// The placeholder end from initLightnings is replaced here before every draw.
				lightnings[i].setEdges(corners[i], touchPoint);
				lightnings[i].draw(pCanvas);
			}

		if (bordersEffect)
			for (int i = 0; i < 4; i++)
				borderLightnings[i].draw(pCanvas);
	}



	private void initCorners() {
		if (LOG)
			Log.e(TAG, "initCorners");
		/** corners **/
		for (int i = 0; i < 2; i++) {
			// Each pass makes new Points, so moving indexes 4 to 7 never moves 0 to 3. The
			// one-pixel offsets give the right and left border segments an x difference of 1, so
			// their angle stays finite and bendingSide still decides which way they bulge.
			corners[i * 4] = new Point(-1, -1);
			corners[i * 4 + 1] = new Point(Config.screenWidth, 0);
			corners[i * 4 + 2] = new Point(Config.screenWidth + 1, Config.screenHeight - context.statusBarHeight);
			corners[i * 4 + 3] = new Point(0, Config.screenHeight - context.statusBarHeight);
		}
	}

	private void initPaints() {
		if (LOG)
			Log.e(TAG, "initPaints");
		/** plains **/
		for (int i = 0; i < 2; i++) {
			paint[i] = new Paint();
			paint[i].setColor(Color.WHITE);
			paint[i].setStyle(Paint.Style.STROKE);
		}
		paint[1].setStrokeWidth(3);
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

		redPaint.setColor(Color.RED);

		dotPaint.setStrokeWidth(10);
		dotPaint.setColor(Color.RED);

		/** glow **/
		glowPaint.setColor(0x77A6E3FF);
		glowPaint.setStrokeWidth(30);
		glowPaint.setDither(true);
		glowPaint.setStyle(Paint.Style.STROKE);
		glowPaint.setStrokeJoin(Paint.Join.ROUND);
		glowPaint.setStrokeCap(Paint.Cap.ROUND);
		glowPaint.setPathEffect(new CornerPathEffect(25));
		glowPaint.setMaskFilter(new BlurMaskFilter(30, BlurMaskFilter.Blur.NORMAL));

		glowPaint1.setColor(0x77A6E3FF);
		glowPaint1.setStrokeWidth(10);
		glowPaint1.setDither(true);
		glowPaint1.setStyle(Paint.Style.STROKE);
		glowPaint1.setStrokeJoin(Paint.Join.ROUND);
		glowPaint1.setStrokeCap(Paint.Cap.ROUND);
		glowPaint1.setPathEffect(new CornerPathEffect(25));
		glowPaint1.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL));
	}

	public void updateSettings() {

		Log.e(TAG, "updateSettings");
		SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.preference_name),
				0);
		// On first run the color is blue and vibration, borders and sound are all on.
		color = settings.getString(context.getString(R.string.preference_color), "blue");
		vibration = settings.getBoolean(context.getString(R.string.preference_vibration), true);
		bordersEffect = settings.getBoolean(context.getString(R.string.preference_borders_effect), true);
		sound = settings.getBoolean(context.getString(R.string.preference_sound), true);

		updatePaints();

	}

	public void updatePaints() {
		if (LOG)
			Log.e(TAG, "updatePaints");

		int mColor = Color.WHITE;
		// ARGB
		int mGlowColor = 0x77A6E3FF; // blue
		Log.e(TAG, "color - " + color);
		// An unrecognized color leaves the blue default; color must already be set, as
		// updateSettings does.
		if (color.equals("red"))
			mGlowColor = 0x77FF6F6F;
		else if (color.equals("green"))
			mGlowColor = 0x77ACFFA6;
		else if (color.equals("blue"))
			mGlowColor = 0x77A6E3FF;
		else if (color.equals("orange"))
			mGlowColor = 0x77FF9025;

		// The core stays white whatever the color choice; only the two glow layers change.
		paint[0].setColor(mColor);
		paint[1].setColor(mColor);

		glowPaint.setColor(mGlowColor);
		glowPaint1.setColor(mGlowColor);
	}


	private void initLightnings() {
		if (LOG)
			Log.e(TAG, "initLightnings");
		for (int i = 0; i < corners.length; i++)
			lightnings[i] = new Lightning(corners[i], new Point(100, 100), false);
		borderLightnings[0] = new Lightning(corners[0], corners[1], true);
		borderLightnings[1] = new Lightning(corners[1], corners[2], true);
		borderLightnings[2] = new Lightning(corners[2], corners[3], true);
		borderLightnings[3] = new Lightning(corners[3], corners[0], true);

		// A false flag turns the bottom and left bulges inward: for the bottom, alpha is exactly
		// pi/2, so the shift is subtracted from y; for the left, alpha is just under pi, so the x
		// shift becomes positive.
		borderLightnings[2].bendingSide = false;
		borderLightnings[3].bendingSide = false;
	}

	private class Lightning {

		private final int INITIAL_NODE_COUNT			= 20;
		// max shift of node from the straight line
		private final int INITIAL_SHIFT_MAX_EDGES		= 20;
		private final int INITIAL_SHIFT_MAX_CENTER		= 300;
		// max shift of node from the straight line for border lightnings
		private final int BORDER_SHIFT_MAX_EDGES		= 20;
		private final int BORDER_SHIFT_MAX_CENTER		= 100;
		private final int SHIFT_MIN						= 0;

		/**
		 * tan(pi/4) is 1, so neighbouring shifts may differ by at most the nodes' distance apart,
		 * keeping the sideways slope at most 45 degrees.
		 */
		private final double ANGLE						= Math.PI / 4;
		private final double DIST_FROM_EDGES_COEF		= 0.0;

		Point[]							nodes				= new Point[nodeCount];
		Point[]							shiftedNodes		= new Point[nodeCount];
		Point[]							lightningEdges		= new Point[2];

		Path							path				= new Path();

		boolean							bendingSide			= true;
		int								shiftMaxCenter;
		int								shiftMaxEdges;
		boolean							isBorder;

		/**
		 * Edges are kept by reference, so changes to the corner or touch Points move the bolt
		 * without another setEdges call.
		 */
		private Lightning(Point pLeft, Point pRight, boolean pIsBorder) {

			if (LOG)
				Log.e(TAG, "Lightning");
			if (pLeft.x == pRight.x)
				if (LOG)
					Log.e(TAG, "Points should not has equal x");
			lightningEdges[0] = pLeft;
			lightningEdges[1] = pRight;

			nodeCount = INITIAL_NODE_COUNT;

			isBorder = pIsBorder;
			if (isBorder) {
				shiftMaxCenter = BORDER_SHIFT_MAX_CENTER;
				shiftMaxEdges = BORDER_SHIFT_MAX_EDGES;
			} else {
				shiftMaxCenter = INITIAL_SHIFT_MAX_CENTER;
				shiftMaxEdges = INITIAL_SHIFT_MAX_EDGES;
			}
		}

		public void draw(Canvas pCanvas) {
			refresh();

			path.moveTo(shiftedNodes[0].x, shiftedNodes[0].y);
			for (int i = 0; i < nodeCount; i++) {
				path.lineTo(shiftedNodes[i].x, shiftedNodes[i].y);
			}

			pCanvas.drawPath(path, glowPaint);
			pCanvas.drawPath(path, glowPaint1);
			// (int) (Math.random() * 2) is 0 or 1 with equal odds.
			pCanvas.drawPath(path, paint[(int) (Math.random() * 2)]);
			// The Path is a field, so it is cleared here for the next frame.
			path.rewind();

		}

		public void setEdges(Point pLeft, Point pRight) {
			lightningEdges[0] = pLeft;
			lightningEdges[1] = pRight;
		}

		private void refresh() {
			// Reset because an earlier refresh, on this or another bolt, may have lowered the
			// shared count after dropping duplicates.
			nodeCount = INITIAL_NODE_COUNT;

			refreshCorners();

			ArrayList<Integer> xx, yy;
			// Segments under 5 px wide are sampled along y so nodes spread over the length; for
			// example ends (0,0) and (2,400) get random ys from 0 to 400. Equal ys always take the
			// x branch.
			if (Math.abs(lightningEdges[0].x - lightningEdges[1].x) < 5 && lightningEdges[0].y != lightningEdges[1].y) {
				yy = createRandomYs(lightningEdges[0], lightningEdges[1]);
				setNodesCoordinatesFromY(yy, lightningEdges[0], lightningEdges[1]);
				setShiftedNodesCoordinates(lightningEdges[0], lightningEdges[1]);
			} else {
				xx = createRandomXs(lightningEdges[0], lightningEdges[1]);
				setNodesCoordinatesFromX(xx, lightningEdges[0], lightningEdges[1]);
				setShiftedNodesCoordinates(lightningEdges[0], lightningEdges[1]);
			}

		}

		/**
		 * A HashSet loses order, so callers sort afterwards; removing repeats keeps two nodes off
		 * the same coordinate.
		 */
		private ArrayList<Integer> removeDuplicates(ArrayList<Integer> pArrayList) {
			ArrayList<Integer> correctedList = new ArrayList<Integer>();
			Set<Integer> uniqueValues = new HashSet<Integer>();
			uniqueValues.clear();
			uniqueValues.addAll(pArrayList);
			correctedList.addAll(uniqueValues);
			return correctedList;
		}


		/**
		 * The first entry is the smaller end and the last the larger; with the edge coefficient at
		 * 0 the inner values fall in [min, max), e.g. 100 to 299 for ends at 100 and 300. After
		 * deduplication nodeCount may drop below 20.
		 */
		private ArrayList<Integer> createRandomXs(Point pPoint0, Point pPoint1) {

			int dist = Math.abs(pPoint0.x - pPoint1.x);

			ArrayList<Integer> xx = new ArrayList<Integer>();
			xx.add(Math.min(pPoint0.x, pPoint1.x));
			for (int i = 1; i < nodeCount - 1; i++)
				xx.add((int) (xx.get(0) + dist * DIST_FROM_EDGES_COEF + (Math.random() * dist * (1.0 - 2.0
						* DIST_FROM_EDGES_COEF))));
			xx.add(Math.max(pPoint0.x, pPoint1.x));

			xx = removeDuplicates(xx);
			Collections.sort(xx);

			nodeCount = xx.size();
			return xx;
		}

		private ArrayList<Integer> createRandomYs(Point pPoint0, Point pPoint1) {

			int dist = Math.abs(pPoint0.y - pPoint1.y);

			ArrayList<Integer> yy = new ArrayList<Integer>();
			yy.add(Math.min(pPoint0.y, pPoint1.y));
			for (int i = 1; i < nodeCount - 1; i++)
				yy.add((int) (yy.get(0) + dist * DIST_FROM_EDGES_COEF + (Math.random() * dist
						* (1.0 - 2.0 * DIST_FROM_EDGES_COEF))));
			yy.add(Math.max(pPoint0.y, pPoint1.y));

			yy = removeDuplicates(yy);
			Collections.sort(yy);

			nodeCount = yy.size();
			return yy;
		}

		/**
		 * Integer interpolation on the line through both ends, truncating: ends (0,0) and (100,50)
		 * map x 30 to y 15.
		 */
		private void setNodesCoordinatesFromX(ArrayList<Integer> pArrayList, Point pPoint0, Point pPoint1) {
			for (int i = 0; i < nodeCount; i++) {
				nodes[i] = new Point();
				nodes[i].x = pArrayList.get(i);
				nodes[i].y = (nodes[i].x - pPoint0.x) * (pPoint1.y - pPoint0.y) / (pPoint1.x - pPoint0.x)
						+ pPoint0.y;
			}
		}

		/**
		 * The branch in refresh only comes here when the ends' ys differ, so the divisor is
		 * nonzero.
		 */
		private void setNodesCoordinatesFromY(ArrayList<Integer> pArrayList, Point pPoint0, Point pPoint1) {
			for (int i = 0; i < nodeCount; i++) {
				nodes[i] = new Point();
				nodes[i].y = pArrayList.get(i);
				nodes[i].x = (nodes[i].y - pPoint0.y) * (pPoint1.x - pPoint0.x) / (pPoint1.y - pPoint0.y)
						+ pPoint0.x;
				Log.e(TAG, "nodes - [" + nodes[i].x + ", " + nodes[i].y + "]");
			}
		}

		/**
		 * alpha is the segment's direction plus 90 degrees. Both end nodes get zero shift so the
		 * bolt meets its ends; with 20 nodes, indexes 6 to 14 may reach shiftMaxCenter and the
		 * rest shiftMaxEdges.
		 */
		private void setShiftedNodesCoordinates(Point pPoint0, Point pPoint1) {

			double alpha = Math.atan((double) (pPoint1.y - pPoint0.y) / (pPoint1.x - pPoint0.x)) + Math.PI / 2;
			double shiftPrevious = 0.0;
			for (int i = 0; i < nodeCount; i++) {

				double shiftCurrent;
				if (i == 0)
					shiftCurrent = 0.0;
				else
					if (i == nodeCount - 1)
						shiftCurrent = 0.0;
					else
						if (i > nodeCount / 4 && i < nodeCount * 3 / 4)
							shiftCurrent = shiftCurrent(shiftPrevious, dist(nodes[i], nodes[i - 1]), true);
						else
							shiftCurrent = shiftCurrent(shiftPrevious, dist(nodes[i], nodes[i - 1]), false);

				shiftedNodes[i] = new Point();
				// A horizontal segment gives exactly pi/2, so the shift goes straight along y.
				if (alpha == Math.PI / 2) {
					shiftedNodes[i].x = nodes[i].x;
					shiftedNodes[i].y = (int) (nodes[i].y + (bendingSide ? 1 : -1) * shiftCurrent);
				} else
					if (alpha % Math.PI == 0) {
						shiftedNodes[i].y = nodes[i].y;
						shiftedNodes[i].x = (int) (nodes[i].x + shiftCurrent);
					} else {
						// The shift is split along the perpendicular, truncated to whole pixels,
						// and mirrored by bendingSide.
						shiftedNodes[i].x = (bendingSide ? 1 : -1) * (int) (Math.cos(alpha) * shiftCurrent) + nodes[i].x;
						shiftedNodes[i].y = (bendingSide ? 1 : -1) * (int) (Math.sin(alpha) * shiftCurrent) + nodes[i].y;
					}

				shiftPrevious = shiftCurrent;
			}

		}

		/**
		 * Picks uniformly within one unit of shift per unit of distance from the previous shift,
		 * clamped to 0 and the cap; e.g. previous 10, distance 8, cap 20 gives 2 to 18.
		 */
		private double shiftCurrent(double pShiftPrev, double pDistX, boolean pIsCenter) {

			Log.e(TAG, "shiftCurrent - " + pShiftPrev + ", " + pDistX);
			double bottomEdge, topEdge;

			if (pIsCenter) {
				bottomEdge = Math.max(pShiftPrev - Math.tan(ANGLE) * pDistX, 0);
				topEdge = Math.min(pShiftPrev + Math.tan(ANGLE) * pDistX, shiftMaxCenter);
			} else {
				bottomEdge = Math.max(pShiftPrev - Math.tan(ANGLE) * pDistX, 0);
				topEdge = Math.min(pShiftPrev + Math.tan(ANGLE) * pDistX, shiftMaxEdges);
			}

			Log.e(TAG, "edges - " + bottomEdge + ", " + topEdge);
			return (Math.random() * (topEdge - bottomEdge) + bottomEdge);
		}


		private double dist(Point pPoint0, Point pPoint1) {
			return Math.sqrt(Math.pow(pPoint0.x - pPoint1.x, 2) + Math.pow(pPoint0.y - pPoint1.y, 2));
		}


		private int randomSign() {
			return Math.random() > 0.5 ? -1 : 1;
		}

		private void refreshCorners() {
			// left
			corners[4].x = 0;
			corners[4].y = randomYPosition();
			// top
			corners[5].x = randomXPosition();
			corners[5].y = 0;
			// right
			corners[6].x = Config.screenWidth;
			corners[6].y = randomYPosition();
			// bottom
			corners[7].x = randomXPosition();
			corners[7].y = Config.screenHeight;
		}

		/**
		 * A top or bottom corner then never coincides with a touch point on that edge, which would
		 * make the x-based interpolation divide by zero.
		 */
		private int randomXPosition() {
			int result;
			do {
				// must not share the touch point's x
				result = (int) (Math.random() * Config.screenWidth);
			} while (touchPoint.x == result);

			return result;
		}

		/**
		 * Likewise a left or right corner never coincides with a touch point on its edge.
		 */
		private int randomYPosition() {
			int result;
			do {
				// must not share the touch point's y
				result = (int) (Math.random() * Config.screenHeight);
			} while (touchPoint.y == result);

			return result;
		}

	}
}
