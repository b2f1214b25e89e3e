/*
 * Plain holder that lets the main screen's RecyclerView, FloatingActionButton, DrawerLayout and
 * CardView be passed around as one object. Each field is written and read only through its own
 * getter and setter, with no validation. A view that was never set stays null, so callers that
 * read a field depend on whoever built the object having set it.
 */
package com.elrovik.attendanceRegister.bo;

import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class MainScreenElements {

    private RecyclerView rvSubjectList;
    private FloatingActionButton fabAddSubject;
    private DrawerLayout drawerLayout;
    private CardView cvRearrangeDone;

    public RecyclerView getRvSubjectList() {
        return rvSubjectList;
    }

    public void setRvSubjectList(RecyclerView rvSubjectList) {
        this.rvSubjectList = rvSubjectList;
    }

    public FloatingActionButton getFabAddSubject() {
        return fabAddSubject;
    }

    public void setFabAddSubject(FloatingActionButton fabAddSubject) {
        this.fabAddSubject = fabAddSubject;
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    public void setDrawerLayout(DrawerLayout drawerLayout) {
        this.drawerLayout = drawerLayout;
    }

    public CardView getCvRearrangeDone() {
        return cvRearrangeDone;
    }

    public void setCvRearrangeDone(CardView cvRearrangeDone) {
        this.cvRearrangeDone = cvRearrangeDone;
    }
}
