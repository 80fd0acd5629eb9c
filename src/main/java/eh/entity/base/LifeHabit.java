/*
 * Public-field record of living habits keyed by mpiId; each code string has a matching Text field
 * that nothing keeps in sync.
 */
package eh.entity.base;

import java.io.Serializable;

public class LifeHabit implements Serializable{
	public int lifeHabitId;
	public String mpiId;
	public String drinkWater;
	public String toilet;
	public String fuelType;
	public String kitchenExhaust;
	public String bird;
	public String drinkWaterText;
	public String toiletText;
	public String fuelTypeText;
	public String kitchenExhaustText;
	public String birdText;
}
