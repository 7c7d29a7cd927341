/*
 * Simulates one falling object. GameLevel fills a pooled Drop through init, then each frame calls
 * update to move it, test it against the player and apply its effect. It also calls render once
 * with layer 0 and once with layer 1. Positions use y growing upward and are flipped against
 * Popup.DISPLAY_Y for drawing. Mode 1 hurts the player, mode 2 scores with a combo bonus and mode
 * 3 grants a life, and a Drop leaves play by deactivating itself.
 */
package app.game;

import android.graphics.Color;

import engine.Renderer;
import engine.MathUtil;

public class Drop extends Entity
{
    public Drop(GameLevel level_){
        this.level=level_;
    }

    public double x;
    public double y;
    public double dx;
    public double dy;
    public double ddy;
    public int mode;
    public double scale;
    public double scaleStep;
    public double angle;
    public double dAngle;
    public int ticks;

    public GameLevel level;

    @Override
    public void update()
    {
        super.update();

        this.ticks++;

        // Position moves before velocity changes, so after t updates y = y0 + dy*t +
        // ddy*t*(t-1)/2, which is the sum QuadraticSolver.hasRealRoots solves.
        this.x+= this.dx;
        this.y+= this.dy;
        this.dy+= this.ddy;

        this.angle+= this.dAngle;
        this.scale-= this.scaleStep;

        GameLevel level= this.level;

        // Hits count only while the drop is falling, with its centre within 34 units of playerX
        // and within 34 units of the catch height 80, so y must lie between 46 and 114.
        if(this.dy < 0
           && Math.abs(level.playerX - this.x) < 17 + 17
           && Math.abs((80 - this.y)) < 17 + 17){

            if(this.mode == 2){       //caught by the player

                // The post-increment feeds in the combo from before this catch, so a fifth catch
                // in a row scores 20 + 3*4 = 32, and from combo 27 the score stays at the cap of
                // 100.
                int combo=Math.max(0,level.combo++);
                int points=Math.min(100, 20 + 3*combo);
                level.addPoints(points);
                level.getSound().play(1);

                Popup popup=level.popup;
                popup.deactivate();
                if(popup != null){
                    popup.show(MathUtil.clamp(this.x,40,440),40+ 64,
                            level.combo >=2? level.combo+ " combos\n+"+points+" pts." :"\n+"+points+" pts.",
                            14,Color.BLACK,60);
                }
                this.deactivate();
                return;
            }

            // A hazard stays active after contact, and hurtTimer ignores further hits for 30
            // frames, including hits from this same drop.
            if(this.mode == 1){

                if(level.hurtTimer == 0){
                    if(level.getLives() < 0){
                        //do nothing
                    }else{
                        level.setLives(level.getLives() - 1);
                        level.hurtTimer=30;

                        if(level.getLives() == 0){
                            level.onGameOver();
                        }

                        level.getSound().play(2);

                        Popup popup=(Popup)Entity.findInactive(level.popups);
                        if(popup != null){
                            popup.show(MathUtil.clamp(this.x,40,440),32+ 64,
                                    "Ouch!",24,Color.RED,60);
                        }
                    }
                }
            }else if(this.mode == 3){

                level.setLives(level.getLives() + 1);

                Popup popup= (Popup)Entity.findInactive(level.popups);
                if(popup != null){
                    popup.show(MathUtil.clamp(this.x,40,440),32+ 64,
                            "Life+1",14,Color.BLACK,60);
                }

                level.getSound().play(1);
                this.deactivate();
                return;
            }
        }

        // Only a missed mode-2 drop shows a miss and resets the combo; drops of the other modes
        // leave without effect.
        if(this.y < -20) {

            if (this.mode == 2) {  //fell without being caught

                Popup popup = (Popup) Entity.findInactive(level.popups);
                if (popup != null) {
                    popup.show(MathUtil.clamp(this.x, 40, 440), 20 + 10,
                            "Miss", 14, Color.BLACK, 30);
                }

                level.getSound().play(4);
                level.combo = 0;
            }

            this.deactivate();
        }
    }

    public void init(int mode,double x, double y,double dx, double dy, double ddy,double dAngle ,double duration){
        super.activate();
        this.mode=mode;
        this.x=x;
        this.y=y;
        this.dx=dx;
        this.dy=dy;
        this.ddy=ddy;
        this.angle = 0;
        this.dAngle=dAngle;
        // A non-positive duration uses a step of 1, so scale reaches zero after one update.
        this.scaleStep = duration>0? 1.0d / duration : 1.0d;
        this.scale = 1.0d;
        this.ticks = 0;
    }

    public void render(int layer){
        // GameLevel draws the player between layer 0 (rising drops) and layer 1 (falling drops),
        // so falling drops appear in front of the player.
        if((this.dy > 0 && layer!=0 ) || (this.dy <= 0 && layer != 1)){
            return;
        }

        int id= this.mode== 1? 4 :(this.mode== 2? 3 : 5);
        // The drop fades in as scale shrinks: scale 1 gives 51, and scale 0 gives 256, which is
        // clamped to 255.
        int alpha=MathUtil.clampInt((int)( (1-0.8d* this.scale)*256),0,255);

        Renderer batch=this.level.getBatch();
        int W=batch.getImageWidth(id);

        float r=(float)(MathUtil.decay(20,0.5,Math.max(0,this.scale)));
        if(this.mode == 1) r*=1.2f;

        // Dividing by the image width turns the doubled radius into a scale factor, and hazards
        // are drawn 1.2 times larger.
        r*=2;
        r/=W;

        int white=0x00FFFFFF;
        batch.setColor(alpha<<24|white);

        // The OpenGL path ignores angle; the other path converts it from degrees to radians.
        if(this.level.useOpenGl){
            batch.drawScaled(id,(float)(this.x),
                    Popup.DISPLAY_Y-(float)(this.y),0.5f,0.5f,r,r);
        }else{
            batch.drawRotated(id,(float)(this.x),
                    Popup.DISPLAY_Y-(float)(this.y),0.5f,0.5f,r,r,
                    (float)(this.angle/180*Math.PI));
        }

        batch.resetColor();
    }

};
