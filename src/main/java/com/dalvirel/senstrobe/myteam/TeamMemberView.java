/*
 * Draws a team member as a filled circle in the member's colour with the white logo inset inside
 * it. updateTeamMember copies the given member into a private TeamMember and requests a redraw, so
 * later changes to the caller's object are not shown until it is called again.
 */
package com.dalvirel.senstrobe.myteam;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.dalvirel.senstrobe.R;

public class TeamMemberView extends View {

    private TeamMember teamMember = new TeamMember();
    Paint paint = new Paint();

    public TeamMemberView(Context context, AttributeSet attrs)  {
        super(context, attrs);
        setWillNotDraw(false); //NECESSARY for onDraw to be called.
    }

    public void updateTeamMember(TeamMember teamMember) {
        this.teamMember.copyFrom(teamMember);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        int minSize = Math.min(viewWidth, viewHeight);
        // The circle fits the shorter side and is centred in the view.
        int radius = minSize / 2;
        // A 5 dp inset in pixels: at density 2 it is 10 px, so in a 100 by 80 view the radius is
        // 40 and the logo gets the square from (20, 10) to (80, 70).
        int borderWidth = (int)Math.floor(5 * getResources().getDisplayMetrics().density);

        // -1 means no color assigned
        if (teamMember.color != -1) {
            paint.setStyle(Paint.Style.FILL);
            // color holds a color resource id, so it is resolved to an ARGB value here.
            paint.setColor(getResources().getColor(teamMember.color, null));
            canvas.drawCircle(viewWidth / 2.0f, viewHeight / 2.0f, radius, paint);
        }
        Drawable icon = ResourcesCompat.getDrawable(getResources(), R.drawable.dalvirel_logo_white, null);
        if (icon != null) {
            int cx = viewWidth / 2;
            int cy = viewHeight / 2;
            icon.setBounds(cx - radius + borderWidth, cy - radius + borderWidth, cx + radius - borderWidth, cy + radius - borderWidth);
            icon.draw(canvas);
        }
    }
}
