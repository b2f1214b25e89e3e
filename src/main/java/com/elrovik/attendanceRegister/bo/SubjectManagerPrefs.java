/*
 * Serializable holder for a single int counter, nextInt, which is read and written through its
 * accessors.
 */
package com.elrovik.attendanceRegister.bo;

import java.io.Serializable;

public class SubjectManagerPrefs implements Serializable{
    
	private static final long	serialVersionUID	= 1L;
	
	private int nextInt;
	
    public int getNextInt() {
        return nextInt;
    }

    public void setNextInt(int nextInt) {
        this.nextInt = nextInt;
    }
}
