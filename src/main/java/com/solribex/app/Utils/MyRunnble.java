/*
 * Blinks five image views between two images once a second: each run sets all five to one picture
 * on even counts and to the other on odd counts, then posts itself again on the fifth view while
 * isrun stays true. Clearing isrun ends the cycle after the next run, and the images keep whatever
 * that run set.
 */
package com.solribex.app.Utils;

import android.util.Log;
import android.widget.ImageView;

import com.solribex.app.R;

public  class MyRunnble implements Runnable {

    /**
     * Counts runs: run 0 shows didi, run 1 the gray image, run 2 didi again.
     */
    int currentIndex = 0;
    long indxetime;
    long indxetimeorder;

    public boolean isrun = true;
    /** 闪烁的五个图标 */
    ImageView ratingbar1,ratingbar2,ratingbar3,ratingbar4,ratingbar5;


    public MyRunnble(ImageView r1,ImageView r2,ImageView r3,ImageView r4,ImageView r5){
        this.ratingbar1=r1;
        this.ratingbar2=r2;
        this.ratingbar3=r3;
        this.ratingbar4=r4;
        this.ratingbar5=r5;
    }

    @Override
    public void run() {
        indxetime = System.currentTimeMillis();
        Log.e("ewretrrt","次数："+(indxetime));
        if (currentIndex % 2 == 0) {
                ratingbar1.setImageResource(R.mipmap.didi);
                ratingbar2.setImageResource(R.mipmap.didi);
                ratingbar3.setImageResource(R.mipmap.didi);
                ratingbar4.setImageResource(R.mipmap.didi);
                ratingbar5.setImageResource(R.mipmap.didi);

        } else {

            ratingbar1.setImageResource(R.mipmap.ic_ns_grayx);
            ratingbar2.setImageResource(R.mipmap.ic_ns_grayx);
            ratingbar3.setImageResource(R.mipmap.ic_ns_grayx);
            ratingbar4.setImageResource(R.mipmap.ic_ns_grayx);
            ratingbar5.setImageResource(R.mipmap.ic_ns_grayx);
        }

        currentIndex++;
        // Checked only after the swap, so a run that sees false still changes the images once.
        if (isrun) {
            //1秒之后再调用Runnable, 因为希望有闪烁的效果，所以1秒之后还要让它执行
            ratingbar5.postDelayed(this, 1000);

            Log.e("ewretrrt544","次数222："+(currentIndex));

            indxetimeorder = System.currentTimeMillis();
        }

    }


}
