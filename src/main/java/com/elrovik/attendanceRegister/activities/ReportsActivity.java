/*
 * Builds an Excel attendance report for the subjects picked in a list and hands it to the system
 * share sheet. The options adapter reports choices through notifySelectedSubjects, which must run
 * before notifyBeginExport; otherwise the export stops with a "No subjects chosen!" message.
 * notifyBeginExport creates one sheet per subject, and fillSheet writes a header row and that
 * subject's records in date order. exportWorkbook then writes the workbook to a temporary file in
 * the cache directory. The file is shared through a FileProvider URI, or an error message is shown
 * if writing failed.
 */
package com.elrovik.attendanceRegister.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrovik.attendanceRegister.R;
import com.elrovik.attendanceRegister.bo.AttendanceRecord;
import com.elrovik.attendanceRegister.bo.SubjectContext;
import com.elrovik.attendanceRegister.data.DBAdapter;
import com.elrovik.attendanceRegister.data.ReportOptionsAdapter;
import com.elrovik.attendanceRegister.data.SubjectManager;
import com.elrovik.attendanceRegister.utils.ThemeResolver;
import com.elrovik.attendanceRegister.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFDataFormat;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ReportsActivity extends BaseActivity implements ReportOptionsAdapter.ReportGenerationOptionsListener{

    private DBAdapter dbAdapter;
    private SubjectManager subjectManager;
    private RecyclerView rvReportOptions;
    /**
     * Starts empty rather than null, so an export before any selection reaches the empty check and
     * shows the message.
     */
    private List<SubjectContext> chosenSubjects = new ArrayList<>();

    /**
     * The order of these titles is the column order; fillSheet's switch maps column index 0 to 3
     * to the same fields in the same order.
     */
    private static String[] REPORT_HEADERS = new String[] {"Date", "Present", "Absent", "Note"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reports);
        dbAdapter = new DBAdapter(this);
        subjectManager = new SubjectManager(this, dbAdapter);
        setUpToolbar();
        initViews();
        setUpScreen();
    }

    private void setUpToolbar() {
        Toolbar toolbar = findViewById(R.id.reports_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> finish());
        toolbar.setTitleTextColor(ThemeResolver.getTextColour(this));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initViews() {
        rvReportOptions = findViewById(R.id.reports_options);
    }

    private void setUpScreen() {
        setUpOptionsList();
    }

    private void setUpOptionsList() {
        rvReportOptions.setLayoutManager(new LinearLayoutManager(this));
        // This activity is passed as the listener, so the adapter's selection and export events
        // come back through the two notify methods below.
        rvReportOptions.setAdapter(new ReportOptionsAdapter(this, subjectManager, this));
        rvReportOptions.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void notifySelectedSubjects(List<SubjectContext> chosenSubjects) {
        // Keeps the caller's list reference instead of copying it, and replaces any earlier
        // selection wholesale.
        this.chosenSubjects = chosenSubjects;
    }

    @Override
    public void notifyBeginExport() {
        // CollectionUtils.isEmpty is true for both null and an empty list, so either stops the
        // export here.
        if(CollectionUtils.isEmpty(chosenSubjects)) {
            Utils.showSnackbar(this, "No subjects chosen!");
            return;
        }
        Utils.showSnackbar(this, "Generating report. Please wait.");
        XSSFWorkbook workbook = new XSSFWorkbook();
        for(SubjectContext subject : chosenSubjects) {
            // The sheet is named after the subject, with the characters a sheet name may not hold
            // replaced and cut to 31 characters. POI's createSheet throws on a repeated sheet
            // name, ignoring case, so a name that an earlier sheet already has gets a number.
            String safeName = WorkbookUtil.createSafeSheetName(subject.getSubjectName());
            String sheetName = safeName;
            // For example, two subjects both named Maths give the sheets "Maths" and "Maths (2)",
            // and a third gives "Maths (3)". A safe name already 31 characters long is cut to 27
            // so that " (2)" still fits the limit.
            for (int copy = 2; workbook.getSheet(sheetName) != null; copy++) {
                String suffix = " (" + copy + ")";
                sheetName = StringUtils.left(safeName, Workbook.MAX_SENSITIVE_SHEET_NAME_LEN - suffix.length()) + suffix;
            }
            XSSFSheet sheet = workbook.createSheet(sheetName);
            fillSheet(workbook, sheet, subject);
        }

        File file = exportWorkbook(workbook);
        if(file != null) {
            // The authority string has to match the FileProvider entry the app declares, or
            // getUriForFile throws. A content URI is needed because the cache file can't be read
            // by other apps through a plain file path.
            Uri uri = FileProvider.getUriForFile(this, "com.elrovik.attendanceRegister.provider", file);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType(URLConnection.guessContentTypeFromName(file.getName()));
            // The file goes in EXTRA_STREAM so the receiving app gets the workbook as an
            // attachment, not as text.
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(shareIntent, "Share Attendance Report"));
        } else {
            Utils.showSnackbar(this, "Oops, something went wrong!");
        }
    }

    private File exportWorkbook(XSSFWorkbook workbook) {
        FileOutputStream fileOutputStream = null;
        try {
            // createTempFile adds a unique part between the prefix and suffix, so each export
            // writes a new file and never overwrites an earlier report.
            File reportFile = File.createTempFile("attendanceRegister", ".xlsx", getCacheDir());
            fileOutputStream = new FileOutputStream(reportFile);
            workbook.write(fileOutputStream);
            return reportFile;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The stream is closed in finally whether the write succeeded or not. It stays null
            // when createTempFile or the stream constructor failed, so there is nothing to close
            // then.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void fillSheet(XSSFWorkbook workbook, XSSFSheet sheet, SubjectContext subject) {
        List<AttendanceRecord> records = dbAdapter.getAttendanceForAllDates(subject.getSubjectId());
        // Sorts oldest first by millisecond timestamp, so the sheet reads in calendar order
        // whatever order the database returned.
        Collections.sort(records, (r1,r2) -> Long.compare(r1.getDate().getTime(), r2.getDate().getTime()));
        int rowCount = 0;
        // The style is made once per sheet and shared by every date cell. Without it the date
        // would show as the spreadsheet's raw day number instead of dd/MM/yyyy.
        XSSFCellStyle dateStyle = workbook.createCellStyle();
        XSSFDataFormat dateFormat = workbook.getCreationHelper().createDataFormat();
        short dateDataFormat = dateFormat.getFormat("dd/MM/yyyy");
        dateStyle.setDataFormat(dateDataFormat);

        // Row 0 holds the headers, and the post-increment leaves rowCount at 1 so the first record
        // lands on row 1.
        Row row = sheet.createRow(rowCount++);
        int cellCount = 0;
        for (String header : REPORT_HEADERS) {
            Cell cell = row.createCell(cellCount++);
            cell.setCellValue(header);
        }

        for (AttendanceRecord record : records) {
            row = sheet.createRow(rowCount++);
            Cell cell;
            // The loop counter is the column index as well as the switch selector, so a new header
            // needs a matching case here.
            for (cellCount = 0; cellCount < REPORT_HEADERS.length; cellCount++) {
                cell = row.createCell(cellCount);
                switch(cellCount) {
                    case 0:
                        cell.setCellStyle(dateStyle);
                        cell.setCellValue(record.getDate());
                        break;
                    case 1:
                        cell.setCellValue(record.getPresent());
                        break;
                    case 2:
                        cell.setCellValue(record.getAbsent());
                        break;
                    case 3:
                        cell.setCellValue(record.getNote());
                        break;
                }
            }
        }
    }
}
