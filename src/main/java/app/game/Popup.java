/*
 * Shows a short-lived text label. show activates it with a position, style and frame count, update
 * counts the frames down and deactivates it at zero, and draw centres the text with y flipped
 * against DISPLAY_Y.
 */
package app.game;

import engine.TextSprite;

public class Popup extends Entity
{
    public Popup(GameLevel level_){
        this.level=level_;
        this.sprite=level_.getGame().createText(level_.getBatch());
    }

    public GameLevel level;
    public double x;
    public double y;
    public int life;

    public TextSprite sprite;

    /**
     * This matches Stage's 320-unit screen height.
     */
    final public static float DISPLAY_Y=320;

    @Override
    public void draw(){
        //render it!
        this.sprite.draw((float)(this.x),DISPLAY_Y-(float)(this.y),0.5f,0.5f);
    }

    @Override
    public void update(){
        super.update();
        this.life--;
        if(this.life <= 0) this.deactivate();
    }

    public void show(double x, double y, String message,int size,int color,int life){
        super.activate();
        this.x=x;
        this.y=y;
        this.life = life;
        this.sprite.clear();
        this.sprite.setStyle(color,size,1,128,64);
        this.sprite.setText(message);
    }

};
