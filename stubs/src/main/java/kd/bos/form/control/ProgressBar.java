package kd.bos.form.control;

/** Stand-in for the platform's progress bar: it keeps and prints the percentage and text it is given. */
public class ProgressBar extends Control {
	private int percent;
	private String text;

	public void setPercent(int percent, String text) {
		this.percent = percent;
		this.text = text;
		System.out.println("progress " + getKey() + " = " + percent + " (" + text + ")");
	}

	public int getPercent() {
		return percent;
	}

	public String getText() {
		return text;
	}
}
