/*
 * Adapts a TextTransformEngine to the TextProcessor interface. The constructor configures the
 * engine with fixed defaults, using this object as the target unless another is given. The
 * setters, transform and finish pass through to the engine and rethrow its checked
 * ToolkitException as an unchecked WrappedToolkitException.
 */
package BelviLin;

public class StreamTransformer implements TextProcessor{
    private TextTransformEngine engine = null;
    private ComponentContainer owner = null;

    public StreamTransformer(){
        // No container and no explicit target, so the engine targets this object.
        this(null);
    }

    public StreamTransformer(ComponentContainer container){
        this(container, null);
    }

    public StreamTransformer(ComponentContainer container, Object target){
        owner = container;
        try{
            engine = new TextTransformEngine(this, target == null ? this : target);
            // initializing is set while the defaults are applied and cleared afterwards. A
            // ToolkitException from any setting is swallowed, so the settings after it are
            // skipped.
            engine.initializing = true;
            engine.setStrict(false);
            engine.setMode(0);
            engine.setLimit(100);
            engine.setStart(0);
            engine.setWindow(16);
            engine.setData(new byte[0]);
        }
        catch (ToolkitException ex){
        }
        engine.initializing = false;
    }

    public void setMode(int mode){
        try{
            engine.setMode(mode);
        }
        catch (ToolkitException ex){
            throw new WrappedToolkitException(ex);
        }
    }

    public byte[] getBytes(){
        return engine.getBytes();
    }

    public void setWindow(int size){
        try{
            engine.setWindow(size);
        }
        catch (ToolkitException ex){
            throw new WrappedToolkitException(ex);
        }
    }

    public String transform(String source){
        try{
            return engine.transform(source);
        }
        catch (ToolkitException ex){
            throw new WrappedToolkitException(ex);
        }
    }

    public void finish(){
        try{
            engine.finish();
        }
        catch (ToolkitException ex){
            throw new WrappedToolkitException(ex);
        }
    }

}
