package com.lorvilio.dguard_android;

import java.util.Date;

public class Timer {
    private Date start;

    // constructor, starts the Timer
    public Timer() {
        reset();
    }

    // get the time in ms the timer was running
    public long getTime() {
        return new Date().getTime() - start.getTime();
    }

    // reset the Timer
    public void reset() {
        start = new Date();
    }

    // output the time as string
    public String toString(boolean withMillis) {
        long x = getTime();

        // Splits elapsed ms into h/m/s/ms; 3723456 ms gives 1 h, 2 m, 3 s, 456 ms, printed as
        // "1:02:03.456".
        long h = x / 1000 / 60 / 60;
        x-= h * 1000 * 60 * 60;

        long m = x / 1000 / 60;
        x-= m * 1000 * 60;

        long s = x / 1000;
        x-= s * 1000;

        long ms = x;

        StringBuffer sb = new StringBuffer();

        if( h > 0 ){
            sb.append( h + ":" );
        }

        // Minutes are zero-padded only when hours are shown; under an hour the output starts like
        // "2:03".
        if( h > 0 && m < 10 ){
            sb.append("0");
        }
        sb.append( m + ":" );

        if( s < 10 ){
            sb.append("0");
        }
        sb.append( s );


        if( withMillis ){
            sb.append( "." );
            // Pads milliseconds to three digits, so 7 ms prints as ".007".
            if( ms < 100 ){
                sb.append("0");
            }
            if( ms < 10 ){
                sb.append("0");
            }
            sb.append( ms );
        }

        return sb.toString();
    }

    // convert to string including milliseconds
    public String toString() {
        return toString( true );
    }
}
