/*
 * Draws each day cell of a Caldroid month grid, coloured by the stored attendance of one subject
 * on that date, and shows a note icon when a note exists. For each cell, getView turns the cell's
 * DateTime into a "dd MMM yyyy" string. It then queries DBAdapter for the attendance and the note
 * under that key. Finally it picks a present, absent, holiday or mixed background, with separate
 * drawables for today and, in the holiday case, for the light and dark themes.
 */
package com.elrovik.attendanceRegister.caldroid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.roomorama.caldroid.CaldroidGridAdapter;
import com.elrovik.attendanceRegister.R;
import com.elrovik.attendanceRegister.bo.Attendance;
import com.elrovik.attendanceRegister.bo.SubjectContext;
import com.elrovik.attendanceRegister.constants.AppTheme;
import com.elrovik.attendanceRegister.data.DBAdapter;
import com.elrovik.attendanceRegister.utils.Utils;

import hirondelle.date4j.DateTime;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

// Inherit from CaldroidGridAdapter to customize dates
// background.
public class CaldroidCustomAdapter extends CaldroidGridAdapter {

    private DBAdapter dbAdapter;
    private SubjectContext subjectContext;
    
    public CaldroidCustomAdapter(Context context, int month, int year, Map<String, Object> caldroidData,
            SubjectContext subjectContext) {
        // The last argument, Caldroid's extra data map, is null because this adapter uses no extra
        // data.
        super(context, month, year, caldroidData, null);
        this.subjectContext = subjectContext;
        // One DBAdapter per month adapter, created here and reused for every cell lookup.
        dbAdapter = new DBAdapter(context);
    }

    @SuppressWarnings("deprecation")
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View cellView = convertView;

        // For reuse
        if (convertView == null) {
            cellView = inflater.inflate(R.layout.caldroid_custom_cell, null);
        }
        
        TextView dateTextView = cellView.findViewById(R.id.caldroid_cell_tv_date);
        ImageView dateNoteImageView = cellView.findViewById(R.id.caldroid_cell_iv_note);
        
        DateTime dateTime = this.datetimeList.get(position);
        
        String currentDate = getFormattedCurrentDate(dateTime);
        
        // Two database queries run on every getView call. The formatted date string is the lookup
        // key, so its format has to match the key under which attendance and notes are stored.
        Attendance attendance = dbAdapter.getAttendanceForDate(subjectContext.getSubjectId(),	currentDate);
        
        String dateNoteSaved = dbAdapter.getNote(subjectContext.getSubjectId(), currentDate);
        
        // INVISIBLE rather than GONE keeps the icon's space, so the cell layout is the same with
        // or without a note.
        if (StringUtils.isNotEmpty(dateNoteSaved)) {
            dateNoteImageView.setVisibility(ImageView.VISIBLE);
        } else {
            dateNoteImageView.setVisibility(ImageView.INVISIBLE);
        }

        // Cells are classified by counts. Present 1 with absent 0 is green, absent 1 with present
        // 0 is red, and both 0 is holiday. Any other pair, such as present 2 with absent 0, falls
        // through to mixed.
        if (dateTime.equals(getToday())) {
			if (shouldDisplayGreen(attendance)){
				cellView.setBackgroundResource(R.drawable.caldroid_cell_today_present);
				dateTextView.setBackgroundResource(R.drawable.caldroid_cell_bg_present);
			}
			else if (shouldDisplayRed(attendance)){
				cellView.setBackgroundResource(R.drawable.caldroid_cell_today_absent);
				dateTextView.setBackgroundResource(R.drawable.caldroid_cell_bg_absent);
			}
			else if (shouldDisplayNothing(attendance)){
				// Only the holiday case has theme-specific drawables; green, red and mixed look
				// the same in both themes.
				if (Utils.getAppTheme(context) == AppTheme.LIGHT) {
					cellView.setBackgroundResource(R.drawable.caldroid_cell_today_holiday);
					dateTextView.setBackgroundResource(R.drawable.caldroid_cell_bg_holiday);
				} else {
					cellView.setBackgroundResource(R.drawable.caldroid_cell_today_holiday_dark);
					dateTextView.setBackgroundResource(R.drawable.caldroid_cell_bg_holiday_dark);
				}
			}
			else {
				cellView.setBackgroundResource(R.drawable.caldroid_cell_today_mixed);
				dateTextView.setBackgroundResource(R.drawable.caldroid_cell_bg_mixed);
			}
        }
        else{
        	if (shouldDisplayGreen(attendance)){
				cellView.setBackgroundResource(R.drawable.caldroid_cell_bg_present);
				dateTextView.setBackgroundResource(R.drawable.caldroid_cell_bg_present);
        	}
        	else if (shouldDisplayRed(attendance)){
				cellView.setBackgroundResource(R.drawable.caldroid_cell_bg_absent);
        		dateTextView.setBackgroundResource(R.drawable.caldroid_cell_bg_absent);
        	}
			else if (shouldDisplayNothing(attendance)){
				if (Utils.getAppTheme(context) == AppTheme.LIGHT) {
					cellView.setBackgroundResource(R.drawable.caldroid_cell_bg_holiday);
					dateTextView.setBackgroundResource(R.drawable.caldroid_cell_bg_holiday);
				} else {
					cellView.setBackgroundResource(R.drawable.caldroid_cell_bg_holiday_dark);
					dateTextView.setBackgroundResource(R.drawable.caldroid_cell_bg_holiday_dark);
				}
			}
			else {
				cellView.setBackgroundResource(R.drawable.caldroid_cell_bg_mixed);
				dateTextView.setBackgroundResource(R.drawable.caldroid_cell_bg_mixed);
			}
        }
        
        dateTextView.setText(String.valueOf(dateTime.getDay()));

        return cellView;
    }

    private boolean shouldDisplayGreen(Attendance attendance) {
    	// Requires exact counts, so present 2 with absent 0 is not green. The method also reads
    	// attendance without a null check, so getView relies on DBAdapter returning an object.
    	if (attendance.getAbsent() == 0 && attendance.getPresent() == 1)
    		return true;
    	
    	return false;
    }
    
    private boolean shouldDisplayNothing(Attendance attendance) {
    	if (attendance.getPresent() == 0 && attendance.getAbsent() == 0)
    		return true;
    	
    	return false;
    }
    
    private boolean shouldDisplayRed(Attendance attendance) {
    	if (attendance.getAbsent() == 1 && attendance.getPresent() == 0)
    		return true;
    	
    	return false;
    }
	
    /**
     * Zero-pads the day and month to build "dd MM yyyy", then parses that string and reformats it
     * as "dd MMM yyyy". For example, day 5 becomes "05", and the numeric month is replaced by its
     * short month name.
     */
    @SuppressLint("SimpleDateFormat")
	private String getFormattedCurrentDate(DateTime dateTime){
        String day = String.valueOf(dateTime.getDay());
        String month = String.valueOf(dateTime.getMonth());
        String year = String.valueOf(dateTime.getYear());
        
        String paddedDay = (day.length() == 1) ? "0"+day : day;
        String paddedMonth = (month.length() == 1) ? "0"+month : month;
        
        String pickerDate = paddedDay + " " + paddedMonth + " " + year;
        
        try {
        	// Both formats use the default locale, so the month name in the resulting key follows
        	// the device locale.
        	SimpleDateFormat incomingFormat = new SimpleDateFormat("dd MM yyyy");
        	Date converted = incomingFormat.parse(pickerDate);
        	
        	SimpleDateFormat outgoingFormat = new SimpleDateFormat("dd MMM yyyy");
        	
            return outgoingFormat.format(converted);
        } catch (Exception e){
        	e.printStackTrace();
        }
        
        return null;
	}
}
