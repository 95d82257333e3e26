-- Loader of the ejoysdk Lua layer. EjoySDK puts the game's assets directory in the next line;
-- with none given the placeholder stays and the Lua files are read from the assets root.
local dir = "${LUA_ASSETS_DIR}"
if dir:sub(1, 2) == "${" then
    dir = ""
else
    dir = dir .. "/"
end
package.path = dir .. "ejoysdk_lua/?.lua;" .. package.path

-- Handlers by cb_type: ejoysdk_handlers[cb_type] = function(cbid, msg, chunk) ... end
ejoysdk_handlers = ejoysdk_handlers or {}

function ejoysdk_callback(cb_type, cbid, msg, chunk)
    local handler = ejoysdk_handlers[cb_type]
    if handler then
        handler(cbid, msg, chunk)
    end
end
