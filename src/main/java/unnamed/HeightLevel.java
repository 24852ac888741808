/*
 * Four height constants; getLevel ranks each height from 1 to 4, so HEIGHT_300 gives 3, and any
 * other height falls to the default of -1.
 */
package unnamed;

public enum HeightLevel {
	HEIGHT_100(-1, 100),
	HEIGHT_120(-1, 120),
	HEIGHT_300(-1, 300),
	HEIGHT_400(-1, 400);
	private final int height;
	private HeightLevel(int width, int height) {
		this.height = height;
	}
	public final int getLevel(){
		int level=-1;
		switch (height) {
			case 100:
				level=1;
				break;
			case 120:
				level=2;
				break;
			case 300:
				level=3;
				break;
			case 400:
				level=4;
				break;
			default:
				break;
		}
		return level;
	}
}
