/*
 * Provides a minimal pool of reusable game objects. An entity is live while its active flag is
 * set, and the static helpers walk a raw list, skipping inactive entries for updates and draws and
 * handing out the first inactive one for reuse.
 */
package app.game;

import java.util.ArrayList;

public abstract class Entity
{
    public boolean active=false;

    /**
     * Returns null when every entry is active, so callers must check the result before using it.
     */
    public static Entity findInactive(ArrayList entities){
        int size=entities.size();
        for(int i=0;i<size;++i){
            Entity e=(Entity)entities.get(i);
            if(e.active == false){
                return e;
            }
        }
        return null;
    }

    public static void drawAll(ArrayList entities){
        int size=entities.size();
        for(int i=0;i<size;++i){
            Entity e=(Entity)entities.get(i);
            if(e.isActive()){
                e.draw();
            }
        }
    }

    public static void updateAll(ArrayList entities){
        int size=entities.size();
        for(int i=0;i<size;++i){
            Entity e=(Entity)entities.get(i);
            if(e.isActive()){
                e.update();
            }
        }
    }

    public void deactivate(){
        this.active=false;
    }

    public void activate(){
        this.active=true;
    }

    public final boolean isActive(){
        return this.active;
    }

    public void update(){
    }

    public void draw(){
    }
};
