/*
 * Frames a timed screen as a small state machine. tick calls advanceFrame, which counts elapsed
 * frames and dispatches by state, running onUpdate in state 0 and score submission in state 1.
 * setState records the frame a state began, so getRelativeTime counts frames from then. The class
 * also holds the score in a MaskedInt that is redrawn only after a change, a timed label bar, and
 * the game-over image that drawHud draws.
 */
package app.game;

import engine.MaskedInt;
import engine.LevelDatabase;
import engine.Renderer;
import engine.Screen;
import engine.MathUtil;
import engine.TextUtil;
import engine.TextSprite;
import engine.ViewHost;

public abstract class Stage extends Screen
{
    /**
     * A state of -1 means no state, and setState skips the exit and enter hooks for it.
     */
    public int state = -1;
    public int elapsed = 0;
    public int startElapsed = 0;

    public MaskedInt gauge=new MaskedInt(0);
    public int length;      //total frames with this speed

    public int difficulty;
    public boolean dirty=true;
    public int timer=0;

    public Renderer renderer=getGame().getRenderer();
    public TextSprite barIcon;
    public TextSprite bar;

    public abstract void onUpdate();

    public void onLoad(){
        getBatch().setFiltering(false);
    }

    public void onEnter(int state){}

    public void onStateExit(int state){}

    public Stage(LevelDatabase database){
        super(database);
        // The selected level's id becomes the difficulty, which GameLevelDao defines as 1 for
        // touch or 2 for tilt.
        this.difficulty = database.getSelectedLevel().getId();
    }

    public final void advanceFrame(){
        this.elapsed++;
        this.onStateChanged(this.state);
    }

    public final Renderer getBatch(){
        return this.renderer;
    }

    public final int getDifficulty(){
        return this.difficulty;
    }

    public final int getElapsed(){
        return this.elapsed;
    }

    public final int getScore(){
        return this.gauge.get();
    }

    public final ViewHost getSound(){
        return getGame().getSound();
    }

    public final int getPhase(){
        return this.state;
    }

    public final int getRelativeTime(){
        return this.elapsed - this.startElapsed;
    }

    public final void addPoints(int num)
    {
        this.gauge.set(gauge.get()+ num);
        this.dirty=true;
    }

    public void onStateChanged(int state){
        switch(state){
            case 0:
                onUpdate();
                break;

            case 1:
            submitScore();
                break;
        }
    }

    public void submitScore(){
        // Relative time rises by one per frame, so with length 45 the score is submitted once, on
        // the 45th frame after game over.
        if(this.getRelativeTime() == this.length){
            //game is completed
            getGame().submitScore(this.getScore());
        }
    }

    public void computeLength(int base){
        // The result is clamped to at least 1; for example, base 1500 over a play height of 33
        // gives 45.
        this.length = Math.max(1, (int)( base / (this.getPlayHeight())));
    }

    public void setState(int state){
        if(this.state != -1){
            this.onStateExit(this.state);
        }

        this.state=state;
        // Resetting startElapsed restarts getRelativeTime at zero for the new state.
        this.startElapsed=this.elapsed;

        if(this.state != -1){
            this.onEnter(this.state);
        }
    }

    public final void setLabel(String text, int frames)
    {
        if(text == null || text.length() == 0) return;

        // If createBar has not run, the label is dropped.
        if(this.bar != null){
            this.bar.setText(text);
            // timer is the elapsed frame up to which drawShadow keeps the bar visible.
            this.timer = this.getElapsed() + frames;
        }
    }

    public final void createBar(int y, int color, int textColor, int shadow)
    {
        this.timer=0;
        this.bar=getGame().createText(this.getBatch());
        this.bar.setStyle(color,y,1,getWidth(),32);
        if(shadow != 0) this.bar.setShadow(textColor,shadow,shadow);
    }

    public final void createIcon(int y, int color, int textColor,int shadow)
    {
        this.barIcon=getGame().createText(this.getBatch());
        this.barIcon.setStyle(color,y,0,256,32);
        if(shadow != 0) this.barIcon.setShadow(textColor,shadow,shadow);;
    }

    public final void drawScore(int x, int y)
    {
        // dirty starts true and addPoints sets it, so the score text is rebuilt only after a
        // change.
        if(this.dirty){
            StringBuilder b=this.barIcon.beginEdit(true);
            TextUtil.appendInt(b,this.getScore());
            this.barIcon.applyText(b);
            this.dirty = false;
        }
        this.barIcon.draw(x,y,0,0);
    }

    public final void drawShadow(float y)
    {
        if(this.timer > this.getElapsed()){
            this.bar.draw(getWidth()/2,y,0.5f,0.5f);
        }
    }

    public void drawHud(int offset)
    {
        if(this.getPhase()==1){
            Renderer batch= this.getBatch();
            int n=this.length;
            // The animation input stops at half of length, so the image settles after length/2
            // frames.
            float dynamicY=(float)(MathUtil.ease(offset, n/20.0f,Math.min( n/2.0f,this.getRelativeTime())));
            batch.drawImage(0,(float)(getWidth()/ 2),offset -dynamicY,0.5f,0.5f);
        }
    }

    @Override
    public int getHeight(){
        return 320;
    }

    @Override
    public int getWidth(){
        return 480;
    }

};
