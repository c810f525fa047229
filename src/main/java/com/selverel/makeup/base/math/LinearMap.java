/*
 * Maps numbers linearly from an input range [min, max] to an output range [minOut, maxOut] and
 * back, clamping each result to the target range. Either range may run backwards, with its start
 * greater than its end, and the clamp branches handle both directions. The size variants scale a
 * length by the ratio of the two range lengths, with no offset and no clamp. epsilon gives
 * isInOutputRange a small tolerance at the bounds.
 */
package com.selverel.makeup.base.math;

public class LinearMap {
	double min = 0, max = 1, minOut = 0, maxOut = 1;
	double epsilon = 0.000005;
	public double map(double value) {
		double len = max - min;
		double lenOut = maxOut - minOut;

		// Example with input 0..10 and output 100..200: value 4 gives (4/10)*100+100 = 140, and
		// value 12 gives 220, which is clamped to 200.
		double ret = (((value - min) / len) * lenOut) + minOut;
		if (maxOut > minOut){
			/// clamp
			if (ret > maxOut) ret = maxOut;
			if (ret < minOut) ret = minOut;
		}else{
			// For a reversed output range, maxOut is the lower bound, so the two checks swap
			// roles.
			if (ret < maxOut) ret = maxOut;
			if (ret > minOut) ret = minOut;
		}
		return ret;
	}
	public double mapSize(double value){
		double len = max-min;
		double lenOut = maxOut - minOut;
		// Scales a length, so 0..10 onto 0..200 turns 3 into 60; the input range must have a
		// non-zero length.
		return ((value * lenOut) / len);
	}
	public double inverseMapSize(double value) {
        double len = max - min;
        double lenOut = maxOut - minOut;
        return ((value * len) / lenOut);
    }
	public double inverseMap(double value) {
		double len = max - min;
		double lenOut = maxOut - minOut;

		double ret = (((value - minOut) / lenOut) * len) + min;
		if (max > min) {
			/// clamp
			if (ret > max) ret = max;
			if (ret < min) ret = min;
		}else{
			if (ret < max) ret = max;
			if (ret > min) ret = min;
		}
		return ret;
	}
	
	public void set(double minIn, double maxIn, double minOut, double maxOut){
		this.min = minIn;
		this.max = maxIn;
		this.minOut = minOut;
		this.maxOut = maxOut;
	}
	
	public void setInputRange(double min, double max) {
		this.min = min;
		this.max = max;
	}

    public void setOutputRange(double min, double max) {
        this.minOut = min;
        this.maxOut = max;
    }
	
	public void identity(){
		set(0,1,0,1);
	}

    /*
    returns the smaller/larger bound of the input range, whether or not the range is defined in the right order.
     */
    public double getMinInput(){
        return Math.min(min,max);
    }
    public double getMaxInput(){
        return Math.max(min,max);
    }

    // returns the smaller/larger bound of the output range, whether or not it is defined in order.
    public double getMinOutput(){
        return Math.min(minOut,maxOut);
    }
    public double getMaxOutput(){
        return Math.max(minOut, maxOut);
    }
    public double getStartOutput(){
        return minOut;
    }
    public double getEndOutput(){
        return maxOut;
    }
    public double getStartInput(){
        return min;
    }
    public double getEndInput(){
        return max;
    }
    public boolean isInOutputRange(double output){
        return output + epsilon >= getMinOutput() && output - epsilon <= getMaxOutput();
    }

}
