/*
 * Moves an integer value between min and max by step scaled by speed on each advance call, either
 * clamping at the end or wrapping to the other end, and reports when an end was reached. The third
 * constructor argument is not stored and min stays 0.
 */
package unnamed;

public final class Interpolator
{

	public float speed = 1.0F;
	public Object target;
	public int value;
	public int min;
	public int max;
	public int step;

	public Interpolator(Object target, int max, int ignored, int step)
	{
		this.target = target;
		this.max = max;
		this.step = step;
	}

	public final void snapTo(boolean toMax)
	{
		this.value = toMax ? this.max : this.min;
	}

	public final boolean advance(boolean wrap, boolean reverse)
	{
		// Cast truncates: step 3 at speed 0.5 gives 1, and speed below 1/step gives 0, so value
		// never moves.
		int delta = (int) (this.step * this.speed);
		
		boolean cyclePoint = false;
		
		if (!reverse)
		{
			this.value += delta;
			if (this.value >= this.max)
			{
				if (wrap)
				{
					this.value = this.min;
				}
				else
				{
					this.value = this.max;
				}
				
				cyclePoint = true;
			}
		}
		else
		{
			this.value -= delta;
			if (this.value <= this.min)
			{
				if (wrap)
				{
					this.value = this.max;
				}
				else
				{
					this.value = this.min;
				}
				
				cyclePoint = true;
			}
		}
		
		return cyclePoint;
	}

}
