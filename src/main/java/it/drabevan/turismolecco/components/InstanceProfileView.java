/*
 * Draws this app's elevation profile through the drawing hooks of the ProfileView base class,
 * reading the shared pixelDist and pixelElev arrays. init prepares all paints and the
 * user-location bitmap once, and the padding and spacer getters read dimension resources. The draw
 * methods place grid lines, the filled profile over a footer band, point markers with label boxes,
 * altitude labels and the user's position.
 */
package it.drabevan.turismolecco.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;

import it.drabevan.toskel.components.views.profile.ProfileView;
import it.drabevan.turismolecco.R;
import it.drabevan.turismolecco.data.App;

public class InstanceProfileView extends ProfileView {
	
	public InstanceProfileView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public InstanceProfileView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public InstanceProfileView(Context context) {
		super(context);
		init();
	}
	
	private Paint pPath, pGridLabel, pGridLabel2, pAltimLabel, pGridLine, pPOILine, pPOIPoint, pPOILabel, pPOILabelBox, pFooter;
	private Bitmap bmUser;
	
	private void init() {
	    bmUser = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.location_marker);
	    
		pPath = new Paint();
		pPath.setAntiAlias(true);
		pPath.setStyle(Style.FILL);
		pPath.setColor(getResources().getColor(R.color.verde));
		
		pGridLine = new Paint();
		pGridLine.setAntiAlias(true);
		pGridLine.setStyle(Style.STROKE);
		pGridLine.setColor(Color.WHITE);
		// Alpha 76 out of 255 is about 30% opacity, so the white grid lines show only faintly.
		pGridLine.setAlpha(76);
		
		pGridLabel = new Paint();
		pGridLabel.setAntiAlias(true);
		pGridLabel.setTypeface(App.ralewayRegular);
		pGridLabel.setTextAlign(Align.CENTER);
		pGridLabel.setStyle(Style.FILL);
		pGridLabel.setColor(Color.DKGRAY);
		pGridLabel.setTextSize(getResources().getDimension(R.dimen.aprof_grid_label_font));
		
		// A copy of the grid label paint that differs only in colour; it is used for the distance
		// labels drawn in the footer band.
		pGridLabel2 = new Paint(pGridLabel);
		pGridLabel2.setColor(Color.WHITE);

		pAltimLabel = new Paint();
		pAltimLabel.setAntiAlias(true);
		pAltimLabel.setTypeface(App.ralewayRegular);
		pAltimLabel.setTextAlign(Align.CENTER);
		pAltimLabel.setStyle(Style.FILL);
		pAltimLabel.setColor(getResources().getColor(R.color.quasinero));
		pAltimLabel.setShadowLayer(10.0f, 0, 0, Color.WHITE);
		pAltimLabel.setTextSize(getResources().getDimension(R.dimen.aprof_altim_label_font));
		
		pPOILine = new Paint();
		pPOILine.setAntiAlias(true);
		pPOILine.setStyle(Style.STROKE);
		pPOILine.setColor(Color.DKGRAY);

		pPOIPoint = new Paint();
		pPOIPoint.setAntiAlias(true);
		pPOIPoint.setFilterBitmap(true);
		pPOIPoint.setStyle(Style.FILL);
		pPOIPoint.setColor(getResources().getColor(R.color.bluchiaro));
		
		pPOILabel = new Paint();
		pPOILabel.setAntiAlias(true);
		pPOILabel.setTypeface(Typeface.create(App.ralewayMedium, Typeface.BOLD));
		pPOILabel.setTextAlign(Align.CENTER);
		pPOILabel.setStyle(Style.FILL);
		pPOILabel.setColor(Color.WHITE);
		pPOILabel.setTextSize(getResources().getDimension(R.dimen.aprof_poi_label_font));

		pPOILabelBox = new Paint();
		pPOILabelBox.setAntiAlias(true);
		pPOILabelBox.setStyle(Style.FILL);
		pPOILabelBox.setColor(getResources().getColor(R.color.blumedio));
		
		pFooter = new Paint(pPOILabelBox);
		pFooter.setColor(getResources().getColor(R.color.blumedio));
	}

	@Override
	public float iconScalingFactor() {
		return 0.75f;
	}

	/**
	 * Each padding and spacer getter reads its dimension resource on every call, and
	 * getDimensionPixelSize rounds the value to whole pixels.
	 */
	@Override
	protected int getLRPadding() {
		return getContext().getResources().getDimensionPixelSize(R.dimen.aprof_lat_padd);
	}
	
	@Override
	protected int getBOTPadding() {
		return getContext().getResources().getDimensionPixelSize(R.dimen.aprof_bottom_padd);
	}

	@Override
	protected int getBOXPadding() {
		return getContext().getResources().getDimensionPixelSize(R.dimen.aprof_box_padd);
	}
	
	@Override
	protected int getWidthSpacer() {
		return getContext().getResources().getDimensionPixelSize(R.dimen.aprof_width_spacer);
	}
	
	@Override
	protected int getHeightSpacer() {
		return getContext().getResources().getDimensionPixelSize(R.dimen.aprof_height_spacer);
	}
	
	@Override
	protected int getProfileSpacer() {
		return getContext().getResources().getDimensionPixelSize(R.dimen.aprof_profile_spacer);
	}
	
	@Override
	protected int getAltimeLabelSpacer() {
		return getContext().getResources().getDimensionPixelSize(R.dimen.aprof_label_altim_spacer);
	}
	
	/**
	 * The box is as wide as the widest text line plus one width spacer on each side, and as tall
	 * as one text size per line plus a height spacer. It is centred on the marker's x and moved
	 * down by the height spacer. Example: lines of 60 and 48 px with spacer 6 give left -36 and
	 * right 36; two lines at size 20 with spacer 5 span y 5 to 50.
	 */
	@Override
	protected RectF measureLabelBox(MarkerPos m) {
		float maxWidth = 0f;
		for (String txt : m.text.split("\n")) {
			maxWidth = Math.max(maxWidth, pPOILabel.measureText(txt));
		}
		
		RectF r = new RectF(-maxWidth / 2f - getWidthSpacer(), 0,
				maxWidth / 2f + getWidthSpacer(), m.text.split("\n").length * pPOILabel.getTextSize() + getHeightSpacer());
		
		r.offset(m.screenPos[0], getHeightSpacer());

		return r;
	}

	@Override
	protected void drawHorizontalGridLine(Canvas canvas, float val, String txt, int k) {
		// The line runs from the left edge to the x of index mmIdxDist[1] plus the padding. Only
		// even k values get a label, which is drawn at both ends.
		canvas.drawLine(0, val, pixelDist[mmIdxDist[1]] + getLRPadding(), val, pGridLine);
		if (k % 2 == 0) {
			canvas.drawText(txt, getLRPadding()/2, val - pGridLabel.getTextSize()/2f, pGridLabel);
			canvas.drawText(txt, pixelDist[mmIdxDist[1]] + getLRPadding()/2, val - pGridLabel.getTextSize()/2f, pGridLabel);
		}
	}

	@Override
	protected void drawVerticalGridLine(Canvas canvas, float val, String txt, int k) {
		// The line runs from the box padding down to topSpacer, and its label sits in the footer
		// band below, roughly centred in the band's height.
		canvas.drawLine(val, getBOXPadding(), val, topSpacer, pGridLine);
		canvas.drawText(txt, val, topSpacer + getBOTPadding()/2 + pGridLabel.getTextSize()/2f, pGridLabel2);
	}
	
	@Override
	protected void drawPath(Canvas canvas, Path pth) {
		// The footer band is painted first so the profile fill drawn next covers it where they
		// overlap.
		canvas.drawPath(footerArea(), pFooter);
		canvas.drawPath(pth, pPath);
	}
	
	private Path footerArea() {
		Path footer = new Path();
		footer.moveTo(0, topSpacer);
		footer.lineTo(pixelDist[mmIdxDist[1]] + getLRPadding(), topSpacer);
		footer.lineTo(pixelDist[mmIdxDist[1]] + getLRPadding(), topSpacer + getBOTPadding());
		footer.lineTo(0, topSpacer + getBOTPadding());
		return footer;
	}
	
	@Override
	protected void drawIconAndLine(Canvas canvas, MarkerPos m) {
		// The connector runs from the bottom of the label box down to the top of the icon. The
		// icon is centred above the point and lifted by the profile spacer.
		canvas.drawLine(m.screenPos[0], m.r.bottom, m.screenPos[0], m.screenPos[1] - m.iconH() - getProfileSpacer(), pPOILine);
		canvas.drawCircle(m.screenPos[0], m.screenPos[1], 8f, pPOIPoint);
		RectF r = new RectF(0, 0, m.iconW(), m.iconH());
		r.offset(m.screenPos[0] - m.iconW()/2, m.screenPos[1] - m.iconH() - getProfileSpacer());
		canvas.drawBitmap(m.bmIcon, null, r, pPOIPoint);
	}
	
	@Override
	protected void drawBoxAndLabel(Canvas canvas, MarkerPos m) {
		canvas.drawPath(labelBoxTriangle(m.r), pPOILabelBox);
		String[] txts = m.text.split("\n");
		for (int t = 0; t < txts.length; t++) {
			// Line t has its baseline at top plus (t+1) text sizes, so even the first line sits
			// inside the box.
			canvas.drawText(txts[t], m.r.centerX(), m.r.top + pPOILabel.getTextSize() * (t + 1), pPOILabel);
		}
	}

	/**
	 * Builds a box whose top edge extends r.height() past the right side and slopes back to the
	 * bottom-right corner. It is drawn at the origin and then moved to the corner of r.
	 */
	private Path labelBoxTriangle(RectF r) {
		Path pth = new Path();
		pth.moveTo(0, 0);
		pth.lineTo(r.width() + r.height(), 0);
		pth.lineTo(r.width(), r.height());
		pth.lineTo(0, r.height());
		pth.lineTo(0, 0);
		pth.offset(r.left, r.top);
		return pth;
	}
	
	@Override
	protected void drawAltimLabel(Canvas canvas, int i, short dir) {
		canvas.drawCircle(pixelDist[i], pixelElev[i], 5f, pPOIPoint);
		String txt = Math.round(profileData.get(i).ele) + " m";
		// A positive dir puts the label above the point and a negative dir puts it below, with
		// half a text size added in the same direction. Example with spacer 4 and size 20: dir 1
		// gives -8-10 = -18, dir -1 gives 12+10 = 22, and dir 0 gives 12, because signum is 0.
		float offset = dir > 0 ? -getAltimeLabelSpacer() * 2 : getAltimeLabelSpacer() * 3;
		offset -= Math.signum(dir) * pAltimLabel.getTextSize()/2f;
		canvas.drawText(txt, pixelDist[i], pixelElev[i] + offset, pAltimLabel);
	}

	@Override
	protected void drawActualUserPosition(Canvas canvas, int idx) {
    	// idx -1 means there is nothing to draw. Otherwise the base field actualLocDist is updated
    	// with the padded x, and the bitmap is drawn with its bottom centre on the point.
    	if (idx != -1) {
    		actualLocDist = pixelDist[idx] + getLRPadding();
    		canvas.drawCircle(actualLocDist, pixelElev[idx], 10f, pPOIPoint);
    		canvas.drawBitmap(bmUser, actualLocDist - bmUser.getWidth()/2, pixelElev[idx] - bmUser.getHeight(), pPOIPoint);
    	}
	}
	
}
