/*
 * Solves quadratics for launch timing. solveRoots stores root1 no larger than root2, and it leaves
 * both unchanged when the discriminant is negative.
 */
package app.game;

public class QuadraticSolver
{
    public double root1;
    public double root2;

    public boolean hasRealRoots(double vy, double g, double h){
        /**
         * vy*t + g*t*(t-1)/2 = h
         * g*t^2 + (2vy - g)*t - 2h = 0
         */
        return this.solveRoots(g,vy*2-g,h*-2);
    }

    /**
     * Returns 0 when no real root exists.
     */
    public double positiveRoot(double g, double l){
        /**
         * t^2 - g*t + 2*g*l = 0
         */
        return this.solveRoots(1,-g,2*g*l)? this.root2 : 0;
    }

    public boolean solveRoots(double a, double b, double c){
        double D=b*b-4*a*c;
        if(D < 0){
            return false;
        }
        D=Math.sqrt(D);
        // When a is negative, swapping the signs keeps root1 the smaller root.
        if(a >= 0){
            this.root1=(-b-D)/(2*a);
            this.root2=(-b+D)/(2*a);
        }else{
            this.root1=(-b+D)/(2*a);
            this.root2=(-b-D)/(2*a);
        }
        return true;
    }


};
