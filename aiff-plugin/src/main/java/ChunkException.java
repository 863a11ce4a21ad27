/**
 * Checked exception raised when chunk data breaks one of the format rules the chunk classes check.
 */
class ChunkException extends Exception{

	public ChunkException(){
		super();
	}

	public ChunkException(String s){
		super(s);
	}
}
