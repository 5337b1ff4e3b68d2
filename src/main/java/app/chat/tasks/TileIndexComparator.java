package app.chat.tasks;

import com.prirara.chat.sms.domain.entities.TileModel;

import java.util.Comparator;

/**
 * Orders tiles by their index field, lowest first, by subtracting indexes; indexes 12 and 4 give
 * 8, so index 4 sorts first.
 */
class TileIndexComparator implements Comparator
{
	final MessageTilesUseCase useCase;


	TileIndexComparator(MessageTilesUseCase useCase)
	{
		this.useCase = useCase;
	}


	public int compareTiles(TileModel obj1, TileModel obj2)
	{
		return obj1.index - obj2.index;
	}


	@Override
	public int compare(Object obj1, Object obj2)
	{
		return compareTiles((TileModel) obj1, (TileModel) obj2);
	}
}
