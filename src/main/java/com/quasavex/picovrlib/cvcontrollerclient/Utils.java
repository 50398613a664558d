package com.quasavex.picovrlib.cvcontrollerclient;

/**
 * Touch-pad helpers for the swipe detection in ControllerClient.
 */
public class Utils {

    /**
     * A touch-pad position; (0, 0) means the pad is not touched.
     */
    public static class Position {
        public int x;
        public int y;
        public int type;

        public Position(int x, int y, int type) {
            this.x = x;
            this.y = y;
            this.type = type;
        }

        public boolean isZeroValue() {
            return x == 0 && y == 0;
        }

        /**
         * The displacement from other to this position.
         */
        public Position sub(Position other) {
            return new Position(x - other.x, y - other.y, type);
        }
    }

    /**
     * Swipe state of one controller's touch pad, kept between calls.
     */
    public static class SwipeDataHelper {
        private final int type;
        public Position touchPosition;
        public Position touchDownPosition;
        public Position touchUpPosition;
        public Position swipeData;
        public long startTime;
        public long endTime;
        public boolean touchClock;
        public boolean rockerState;
        public boolean isVertical;
        public boolean isHorizontal;
        public int swipeDirectionState;
        public float rtime;

        public SwipeDataHelper(int type) {
            this.type = type;
            reset();
        }

        /**
         * Readies the helper for the next touch.
         */
        public void reset() {
            touchPosition = new Position(0, 0, type);
            touchDownPosition = new Position(0, 0, type);
            touchUpPosition = new Position(0, 0, type);
            swipeData = new Position(0, 0, type);
            startTime = 0;
            endTime = 0;
            touchClock = false;
            rockerState = false;
            isVertical = false;
            isHorizontal = false;
            swipeDirectionState = 0;
            rtime = 0.5F;
        }
    }
}
