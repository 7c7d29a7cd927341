/*
 * Runs one play session. onUpdate moves the player by touch (difficulty 1) or tilt (difficulty 2),
 * spawns pooled Drop objects on a timer with launches solved by QuadraticSolver, then updates
 * drops and popups. render draws the scene and the HUD. Drops read and change this object's public
 * state, such as playerX, combo, hurtTimer and lives, directly. The constructor runs onLoad, which
 * must come before the first frame.
 */
package app.game;

import android.graphics.Color;

import engine.MaskedInt;
import engine.LevelDatabase;
import engine.Renderer;
import engine.MathUtil;
import engine.TouchInput;

import java.util.ArrayList;

public final class GameLevel extends Stage
{
    public MaskedInt lives;

    public ArrayList drops;
    public ArrayList popups;
    public QuadraticSolver solver;

    public boolean useOpenGl;
    public boolean showTouchHint;

    public double playerX;
    public double playerVelocity;
    public double smoothX;

    public Popup popup;
    public int combo;

    public int spawnTimer;
    public int hurtTimer;

    public int getLives(){
        return this.lives.get();
    }

    public void setLives(int lives_){
        this.lives.set(lives_);
    }

    public GameLevel(LevelDatabase database){
        super(database);

        this.useOpenGl = false;
        this.lives = new MaskedInt();
        this.drops=new ArrayList();
        this.popups=new ArrayList();
        this.solver=new QuadraticSolver();

        this.createIcon(24,Color.BLACK,Color.WHITE,2);
        this.createBar(24,0xffff5050,Color.BLACK,2);
        // This sets Stage's game-over span: with getPlayHeight of 33 it comes to 1500/33 = 45
        // frames.
        this.computeLength(1500);

        this.onLoad();
    }

    @Override
    public void onLoad(){
        super.onLoad();

        useOpenGl="opengl".equals(getGame().getSetting("drawapi"));

        this.hurtTimer=0;
        this.spawnTimer=30;

        this.playerX = 240;
        this.playerVelocity = 0;
        this.smoothX = this.playerX;

        this.setLives(3);
        this.combo = 0;

        this.showTouchHint = this.getDifficulty()==1;

        this.popup=new Popup(this);

        // Each onLoad call appends 32 drops and 16 popups to the pools.
        int capacity=32;
        for(int i=0;i<capacity;++i){
            drops.add(new Drop(this));
        }

        capacity=16;
        for(int i=0;i<capacity;++i){
            popups.add(new Popup(this));
        }

        LevelDatabase database=getGame();
        database.setTiltRange(-27,25);

        this.setLabel(database.getSelectedLevel().getTitle(),60);

        this.setState(0);
    }

    public void onGameOver(){
        this.setState(1);
        this.getSound().play(0);
    }



    @Override
    public void onUpdate(){

        int diff=getDifficulty();
        if(diff == 1){
            TouchInput sensor=this.getBatch().getTouch();
            if(sensor.isPressed()){
                this.playerX=sensor.getX();
                this.showTouchHint=false;
            }
        }else if(diff == 2){
            double tiltAngle=MathUtil.clamp(getGame().getTiltSensor().getX(),-1,1);
            // Tilt is clamped to [-1, 1], so the direct step is at most 70 units per frame, added
            // on top of the decaying velocity.
            double acceleration = tiltAngle * 70;

            this.playerVelocity*=0.95;
            this.playerX = this.playerX + acceleration + this.playerVelocity;

            double lowerb=20;
            double upperb=480-20;

            if(this.playerX < lowerb || this.playerX > upperb){
            /*negative acceleration so that it can go back*/
                this.playerX=MathUtil.clamp(this.playerX,lowerb,upperb);
                // The rebound opposes the tilt push and grows with the lag behind smoothX: tilt 1
                // at x 460 with smoothX 400 gives -70 * 1.12 = -78.4.
                this.playerVelocity=-acceleration * (1.0f + 0.002 * Math.abs(this.playerX - this.smoothX));
            }

            this.smoothX=this.playerX*0.1 + this.smoothX*0.9;
        }

        if(this.hurtTimer>0)this.hurtTimer--;
        this.spawnTimer--;

        if(this.spawnTimer <= 0){
            Drop drop=(Drop)Entity.findInactive(this.drops);
            if(drop != null){
                // Gravity rises with time in state 0: for touch it is 0.3 at the start and 1.3
                // after 4000 frames.
                double g=diff==2? 0.1 + getRelativeTime()/8000.0 : 0.3 + getRelativeTime()/4000.0;
                // With g 0.3 this returns about 10.24, near the speed that rises 180 units (v^2/2g
                // is about 175), and it scales the random upward speed.
                double duration=this.solver.positiveRoot(-g, 180);

                //get some randomness
                double vy=duration * ( 0.7 + 0.3 * MathUtil.random());

                double x0=MathUtil.randomInt(0,480);
                double distX=x0 - 240;

                // _T is the later frame at which the drop, launched from y 120, has come down 40
                // to the catch height 80; g 0.3 with vy 9 gives about 65 frames.
                double _T=this.solver.hasRealRoots(vy,-g,-40)? this.solver.root2 : 0;

                // Starting from x 240, this speed lands the drop on x0 at frame _T; x0 480 over 65
                // frames gives about 3.7 per frame.
                double vx=_T>0? distX/_T : 0;

                int mode;
                double dAngle;
                // This draw yields catchable drops, with mode 3 possible only when at most two
                // lives are left; the rest are hazards that spin with their horizontal speed.
                if(MathUtil.random() <= 0.1 + MathUtil.decay(1,1000,this.getRelativeTime())){

                    if(this.getLives()<=2 && MathUtil.random() <= MathUtil.decay(0.025,3000,this.getRelativeTime())){
                        mode=3;
                    }else{
                        mode=2;
                    }
                    dAngle=0;
                }else{
                    mode=1;
                    dAngle=-vx*2;
                }

                // Passing _T as the duration makes the drop's scale reach zero on the frame it
                // reaches the catch height.
                drop.init(mode,240,120,vx,vy, - g,dAngle, _T);

                // The wait until the next spawn is a fraction of this drop's flight time.
                this.spawnTimer=(int)( (0.05 + MathUtil.decay(0.2,3000,this.getRelativeTime())) *_T );
            }
        }
        Entity.updateAll(this.drops);
        if(this.popup.isActive()){
            this.popup.update();
        }
        Entity.updateAll(this.popups);

    }

    public final void drawFrame(){
        Renderer mBatch= this.getBatch();

        mBatch.drawImage(7,0,0,0,0);//background

        if(this.showTouchHint){
            mBatch.drawImage(8,0,256,0,0);
        }
        applyModeToAll(this.drops,0);

        int id=2;//hurt
        if(this.hurtTimer > 0){

            // While hurt, the sprite hides when hurtTimer/2 is even, so it blinks in pairs of
            // frames: 30 draws, while 29 and 28 hide.
            if((this.hurtTimer/2)%2 ==0){
                id=-1;
            }
        }else{
            id=1;//idle
        }

        if(id >= 0){
            final int PICTURE_WIDTH =40;
            mBatch.drawImage(id,(float)(this.playerX) - PICTURE_WIDTH /2,Popup.DISPLAY_Y-84 - PICTURE_WIDTH /2,0,0);
        }
        applyModeToAll(this.drops,1);

        if(this.popup.isActive()){
            this.popup.draw();
        }

        Entity.drawAll(this.popups);

        for(int i= 0,n= this.getLives();i<n;++i)
        {
            mBatch.drawImage(6,240+(20*i),12,0,0);
        }

    }
    public static void applyModeToAll(ArrayList drops,int mode)
    {
        int size=drops.size();
        for(int i=0;i<size;++i){
            Drop drop=(Drop)drops.get(i);
            if(drop.isActive()){
                drop.render(mode);
            }
        }
    }

    @Override
    public float getPlayHeight(){
        return 33.0f;
    }

    @Override
    public void render(){
        drawFrame();
        drawScore(74,6);
        drawShadow(getHeight()/2);
        drawHud(200);
    }

    @Override
    public void tick(){
        advanceFrame();
    }

};
