/**
 * Clears jshape.StartPaintFlag, then after sleeping sets it and repaints map and legend.
 */
class StartPaint extends Thread {

int sleep_time;

StartPaint(int millis) {
    sleep_time = millis;
    jshape.StartPaintFlag = false;
}

public void run() {

	jshape.Sleep(sleep_time);
	jshape.StartPaintFlag = true;
	jshape.UpdateMap();
	jshape.UpdateLegend();
} 

}
